/*
 * Checks that FtbEventBridge passes team and quest-file events to the three callbacks given to
 * attach, and that detach stops them. The test changes teams both through the harness and by
 * invoking FTB Teams events directly. It then completes a quest and reloads the file, and checks
 * the counts before and after detaching.
 */
package dev.pepsi.questrank.integration.ftb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;
import dev.pepsi.questrank.ModHarness;

import org.junit.jupiter.api.Test;

class FtbEventBridgeTest {
    @Test
    void ftbEventsReachTheAttachedCallbacksUntilDetached() {
        // One counter per callback, in attach's argument order. It is an array because the lambdas
        // cannot assign captured locals.
        int[] counts = new int[3];
        try (ModHarness world = new ModHarness()) {
            FtbEventBridge.attach(() -> counts[0]++, () -> counts[1]++, () -> counts[2]++);
            world.teams.leaveParty(ModHarness.uuid("Steve"));
            world.teams.join(ModHarness.uuid("Steve"), world.builders);
            world.teams.createPartyTeam(ModHarness.uuid("New"), "New", 0);
            TeamEvent.DELETED.invoker().accept(new TeamEvent(world.builders));
            TeamEvent.PLAYER_CHANGED.invoker().accept(new PlayerChangedTeamEvent(world.builders));
            TeamEvent.PLAYER_LOGGED_IN.invoker().accept(new PlayerLoggedInAfterTeamEvent(world.builders));
            TeamEvent.PROPERTIES_CHANGED.invoker().accept(new TeamPropertiesChangedEvent(world.builders));
            world.complete(world.builders.getId(), 2);
            world.file.clearCachedData();
            // Seven is the four events invoked directly plus one for each of the three harness
            // team changes above.
            assertEquals(7, counts[0]);
            assertEquals(1, counts[1]);
            assertEquals(1, counts[2]);

            FtbEventBridge.detach();
            world.complete(world.builders.getId(), 3);
            world.file.clearCachedData();
            assertEquals(1, counts[1]);
            assertEquals(1, counts[2]);
        }
    }
}
