// Stand-in for FTB Teams' PlayerChangedTeamEvent.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public class PlayerChangedTeamEvent extends TeamEvent {
    /**
     * Carries only the team; FTB Teams' event also names the player.
     */
    public PlayerChangedTeamEvent(Team team) {
        super(team);
    }
}
