// Stand-in for FTB Teams' PlayerJoinedPartyTeamEvent.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public class PlayerJoinedPartyTeamEvent extends TeamEvent {
    /**
     * Carries only the team; FTB Teams' event also names the player.
     */
    public PlayerJoinedPartyTeamEvent(Team team) {
        super(team);
    }
}
