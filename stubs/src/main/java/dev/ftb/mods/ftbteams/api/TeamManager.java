// Stand-in for FTB Teams' TeamManager: each known player's own team and the team each player is in now.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class TeamManager {
    private final MinecraftServer server;
    private final Map<UUID, Team> playerTeams = new LinkedHashMap<>();
    private final Map<UUID, Team> effectiveTeams = new HashMap<>();

    public TeamManager(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Map<UUID, ? extends Team> getKnownPlayerTeams() {
        return playerTeams;
    }

    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        return Optional.ofNullable(effectiveTeams.get(playerId));
    }

    public Optional<Team> getPlayerTeamForPlayerID(UUID playerId) {
        return Optional.ofNullable(playerTeams.get(playerId));
    }

    /** A player's own team, named after the player, with the player as its member. */
    public Team createPlayerTeam(UUID playerId, String playerName, int color) {
        Team team = create(playerId, Team.Kind.PLAYER, playerName, color);
        team.members.add(playerId);
        playerTeams.put(playerId, team);
        effectiveTeams.put(playerId, team);
        return team;
    }

    public Team createPartyTeam(UUID teamId, String name, int color) {
        return create(teamId, Team.Kind.PARTY, name, color);
    }

    public Team createServerTeam(UUID teamId, String name, int color) {
        return create(teamId, Team.Kind.SERVER, name, color);
    }

    /** Moves a player from the own team into {@code team}. */
    public void join(UUID playerId, Team team) {
        Team own = playerTeams.get(playerId);
        if (own != null) {
            own.members.remove(playerId);
        }
        team.members.add(playerId);
        effectiveTeams.put(playerId, team);
        // Only PLAYER_JOINED_PARTY fires here; FTB Teams also fires PLAYER_CHANGED when a player
        // joins or leaves a party.
        TeamEvent.PLAYER_JOINED_PARTY.invoker().accept(new PlayerJoinedPartyTeamEvent(team));
    }

    /** The player leaves the party; the own team, still without members, is the player's team again. */
    public void leaveParty(UUID playerId) {
        Team party = effectiveTeams.put(playerId, playerTeams.get(playerId));
        party.members.remove(playerId);
        TeamEvent.PLAYER_LEFT_PARTY.invoker().accept(new PlayerLeftPartyTeamEvent(party));
    }

    private Team create(UUID id, Team.Kind kind, String name, int color) {
        Team team = new Team(this, id, kind, name);
        team.setProperty(TeamProperties.COLOR, Color4I.rgb(color));
        TeamEvent.CREATED.invoker().accept(new TeamCreatedEvent(team));
        return team;
    }
}
