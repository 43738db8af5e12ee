// Stand-in for FTB Teams' TeamPropertiesChangedEvent.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public class TeamPropertiesChangedEvent extends TeamEvent {
    public TeamPropertiesChangedEvent(Team team) {
        super(team);
    }
}
