/*
 * Tests FtbCatalogReader and FtbParticipantsReader against the harness's quest file and team
 * manager. For the catalog it checks the entries, the empty result while the file is loading, the
 * failure on a quest with no chapter, and the failure off the server thread. For participants it
 * checks which teams count, a party's fields and members, a lone player team, a missing colour and
 * a missing team manager.
 */
package dev.pepsi.questrank.integration.ftb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.pepsi.questrank.ModHarness;
import dev.pepsi.questrank.core.catalog.CatalogEntry;
import dev.pepsi.questrank.core.model.MemberInfo;
import dev.pepsi.questrank.core.model.ParticipantData;
import dev.pepsi.questrank.core.model.ParticipantKind;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class FtbReadersTest {
    @Test
    void catalogListsEachQuestWithItsChapterAndTagsOnceLoaded() throws Exception {
        try (ModHarness world = new ModHarness()) {
            FtbCatalog catalog = FtbCatalogReader.read().orElseThrow();
            assertEquals(5, catalog.entries().size());
            // Entries are checked by position, so order matters here. Index 3 must be quest 4 with
            // both tags kept, and index 4 must be quest 5.
            assertEquals(new CatalogEntry(4, 1, false, Set.of("questrank:excluded", "bonus")), catalog.entries().get(3));
            assertEquals(new CatalogEntry(5, 2, true, Set.of()), catalog.entries().get(4));
            assertThrowsOffTheServerThread(FtbCatalogReader::read);

            // While the file reports loading, both readers give an empty Optional rather than
            // throwing.
            world.file.setLoading(true);
            assertEquals(Optional.empty(), FtbCatalogReader.read());
            assertEquals(Optional.empty(), FtbParticipantsReader.read());
            world.file.setLoading(false);
            // The cast picks the harness overload taking a Chapter. A quest with no chapter makes
            // the catalog read throw rather than skip the quest.
            world.quest(6, (Chapter) null);
            assertThrows(IllegalStateException.class, FtbCatalogReader::read);
        }
    }

    @Test
    void participantsAreTheEffectiveTeamsWithoutServerTeams() throws Exception {
        try (ModHarness world = new ModHarness()) {
            // Alex is placed online, so his Builders member entry carries true. Steve is not
            // placed, so his carries false.
            world.server.getPlayerList().placeNewPlayer(new ServerPlayer(world.server, new GameProfile(ModHarness.uuid("Alex"), "Alex")));
            // Ghost gets a player team, joins Builders and leaves again. His own team must then
            // count again, with no completed quests and himself as its only member.
            Team ghost = world.teams.createPlayerTeam(ModHarness.uuid("Ghost"), "Ghost", 0x123456);
            world.teams.join(ghost.getId(), world.builders);
            world.teams.leaveParty(ghost.getId());

            List<ParticipantData> participants = FtbParticipantsReader.read().orElseThrow();
            // Names are sorted first, so the reader's output order does not matter.
            assertEquals(List.of("Builders", "Ghost", "Kai", "Mira"),
                    participants.stream().map(ParticipantData::name).sorted().toList());
            ParticipantData builders = participants.stream().filter(p -> p.name().equals("Builders")).findFirst().orElseThrow();
            assertEquals(ParticipantKind.PARTY, builders.kind());
            assertEquals(0x3FA7D6, builders.color());
            assertEquals(Set.of(1L, 4L, 5L), builders.completedQuestIds());
            assertTrue(builders.members().contains(new MemberInfo(ModHarness.uuid("Alex"), "Alex", true)));
            assertTrue(builders.members().contains(new MemberInfo(ModHarness.uuid("Steve"), "Steve", false)));
            ParticipantData alone = participants.stream().filter(p -> p.name().equals("Ghost")).findFirst().orElseThrow();
            assertEquals(List.of(new MemberInfo(ghost.getId(), "Ghost", false)), alone.members());
            assertEquals(Set.of(), alone.completedQuestIds());
            assertThrowsOffTheServerThread(FtbParticipantsReader::read);

            // A team whose colour property is null makes the read throw.
            ghost.setProperty(TeamProperties.COLOR, null);
            assertThrows(IllegalStateException.class, FtbParticipantsReader::read);
            // With no team manager set, the reader gives an empty Optional instead.
            FTBTeamsAPI.api().setManager(null);
            assertEquals(Optional.empty(), FtbParticipantsReader.read());
        }
    }

    /**
     * runAsync runs the read on the common pool, not the test's thread. get wraps what the read
     * threw in ExecutionException, and that cause must be IllegalStateException.
     */
    private static void assertThrowsOffTheServerThread(Runnable read) throws InterruptedException {
        ExecutionException failure = assertThrows(ExecutionException.class, () -> CompletableFuture.runAsync(read).get());
        assertTrue(failure.getCause() instanceof IllegalStateException);
    }
}
