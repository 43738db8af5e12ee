// Stand-in for FTB Teams' TeamEvent: a team event, and the events the mod listens to.
package dev.ftb.mods.ftbteams.api.event;

import dev.architectury.event.Event;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.function.Consumer;

public class TeamEvent {
    public static final Event<Consumer<TeamCreatedEvent>> CREATED = new Event<>(Consumer.class);
    public static final Event<Consumer<TeamEvent>> DELETED = new Event<>(Consumer.class);
    public static final Event<Consumer<PlayerChangedTeamEvent>> PLAYER_CHANGED = new Event<>(Consumer.class);
    public static final Event<Consumer<PlayerJoinedPartyTeamEvent>> PLAYER_JOINED_PARTY = new Event<>(Consumer.class);
    public static final Event<Consumer<PlayerLeftPartyTeamEvent>> PLAYER_LEFT_PARTY = new Event<>(Consumer.class);
    public static final Event<Consumer<PlayerLoggedInAfterTeamEvent>> PLAYER_LOGGED_IN = new Event<>(Consumer.class);
    public static final Event<Consumer<TeamPropertiesChangedEvent>> PROPERTIES_CHANGED = new Event<>(Consumer.class);

    private final Team team;

    public TeamEvent(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
