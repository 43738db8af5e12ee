// Stand-in for FTB Teams' PlayerLoggedInAfterTeamEvent.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public class PlayerLoggedInAfterTeamEvent extends TeamEvent {
    /**
     * Unlike the FTB Teams event, this carries no player.
     */
    public PlayerLoggedInAfterTeamEvent(Team team) {
        super(team);
    }
}
