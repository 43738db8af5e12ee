// Stand-in for FTB Teams' Team: a player's own team, a party or a server team, with members and properties.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.property.TeamProperty;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Team {
    public enum Kind {
        PLAYER,
        PARTY,
        SERVER
    }

    private final TeamManager manager;
    private final UUID id;
    private final Kind kind;
    private final String name;
    final Set<UUID> members = new LinkedHashSet<>();
    private final Map<TeamProperty<?>, Object> properties = new HashMap<>();

    Team(TeamManager manager, UUID id, Kind kind, String name) {
        this.manager = manager;
        this.id = id;
        this.kind = kind;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Set<UUID> getMembers() {
        return Set.copyOf(members);
    }

    /** The members in the server's player list. */
    public List<ServerPlayer> getOnlineMembers() {
        return manager.getServer().getPlayerList().getPlayers().stream()
                .filter(player -> members.contains(player.getUUID()))
                .toList();
    }

    public boolean isServerTeam() {
        return kind == Kind.SERVER;
    }

    public boolean isPlayerTeam() {
        return kind == Kind.PLAYER;
    }

    public boolean isPartyTeam() {
        return kind == Kind.PARTY;
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(TeamProperty<T> property) {
        // A property that was never set gives null in this stub, whereas FTB Teams returns the
        // property's default value.
        return (T) properties.get(property);
    }

    public <T> void setProperty(TeamProperty<T> property, T value) {
        properties.put(property, value);
    }
}
