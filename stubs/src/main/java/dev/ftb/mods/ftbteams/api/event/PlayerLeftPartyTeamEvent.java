// Stand-in for FTB Teams' PlayerLeftPartyTeamEvent.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public class PlayerLeftPartyTeamEvent extends TeamEvent {
    /**
     * Carries only the team; FTB Teams' event also names the player.
     */
    public PlayerLeftPartyTeamEvent(Team team) {
        super(team);
    }
}
