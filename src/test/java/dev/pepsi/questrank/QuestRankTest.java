/*
 * End-to-end tests that drive the whole mod through `ModHarness`: opening the ranking by key or
 * from code, reading what the client got, and waiting for server pushes. Each test reads its
 * result from `ClientSyncHooks.rankingView()` after a couple of ticks let the request and the
 * reply go through the harness's server and client.
 */
package dev.pepsi.questrank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ftb.mods.ftblibrary.sidebar.SidebarButtons;
import dev.pepsi.questrank.client.net.ClientSyncHooks;
import dev.pepsi.questrank.client.ui.RankingScreen;
import dev.pepsi.questrank.config.QuestRankConfig;
import dev.pepsi.questrank.net.RankingSnapshotPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModContainer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class QuestRankTest {
    /**
     * Looked up in the key-mapping event from the shared `load()`, so the class fails to
     * initialise if the mod never registered this mapping.
     */
    private static final KeyMapping OPEN = ModHarness.load().getMappings().stream()
            .filter(mapping -> mapping.getName().equals("key.questrank.open")).findFirst().orElseThrow();

    private static List<String> names(RankingSnapshotPayload data) {
        return data.entries().stream().map(RankingSnapshotPayload.Entry::name).toList();
    }

    @Test
    void openKeyShowsTheServersRankingAndSidebarReopensIt() {
        try (ModHarness world = new ModHarness().start()) {
            // The key is bound to K here because the test only holds the mapping; a full press and
            // release is sent before ticking.
            OPEN.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_K));
            ModHarness.CLIENT.pressKey(GLFW.GLFW_KEY_K, true);
            ModHarness.CLIENT.pressKey(GLFW.GLFW_KEY_K, false);
            world.tick(2);

            assertInstanceOf(RankingScreen.class, ModHarness.CLIENT.screen);
            RankingSnapshotPayload data = ClientSyncHooks.rankingView().data();
            // Quest 4 drops out through its excluded tag and quest 5 through its invisible
            // chapter, leaving 3. Kai has 2 of 3 and Builders 1 (quests 4 and 5 don't count). Mira
            // also has 1 and follows Builders by name. The server team Admins is not listed even
            // though it finished everything.
            assertEquals(3, data.total());
            assertEquals(List.of("Kai", "Builders", "Mira"), names(data));
            assertEquals(List.of(2L, 1L, 1L), data.entries().stream().map(RankingSnapshotPayload.Entry::completed).toList());
            // Sorted because the test checks who the party's members are, not the order they
            // arrive in.
            assertEquals(List.of("Alex", "Steve"), data.entries().get(1).members().stream()
                    .map(RankingSnapshotPayload.Member::name).sorted().toList());

            ModHarness.CLIENT.pressKey(GLFW.GLFW_KEY_ESCAPE, true);
            assertNull(ModHarness.CLIENT.screen);
            // The sidebar button id must reopen the same screen after Escape has closed it.
            SidebarButtons.click(ResourceLocation.parse("questrank:open"));
            assertInstanceOf(RankingScreen.class, ModHarness.CLIENT.screen);
        }
    }

    @Test
    void excludedTagsComeFromTheConfigFile(@TempDir Path gameDirectory) throws Exception {
        Files.createDirectories(gameDirectory.resolve("config"));
        Files.writeString(gameDirectory.resolve("config/questrank-common.toml"), "excluded_tags = [\"other\"]\n");
        new QuestRank(new ModContainer(QuestRank.MOD_ID, gameDirectory));
        try (ModHarness world = new ModHarness().start()) {
            ClientSyncHooks.openRanking();
            world.tick(2);
            RankingSnapshotPayload data = ClientSyncHooks.rankingView().data();
            assertEquals(4, data.total());
            assertEquals(List.of("Builders", "Kai", "Mira"), names(data));
        } finally {
            ClientSyncHooks.closeRanking();
            QuestRankConfig.SPEC.acceptConfig(null);
        }
    }

    @Test
    void completedQuestIsPushedAfterTheDebounce() {
        try (ModHarness world = new ModHarness().start()) {
            ClientSyncHooks.openRanking();
            world.tick(2);
            long rev = ClientSyncHooks.rankingView().knownRev();

            world.complete(world.builders.getId(), 2, 3);
            world.tick(10);
            assertEquals(rev, ClientSyncHooks.rankingView().knownRev());
            world.tick(15);
            RankingSnapshotPayload pushed = ClientSyncHooks.rankingView().data();
            assertEquals(0L, pushed.requestId());
            assertEquals(rev + 1, pushed.rev());
            assertEquals(List.of("Builders", "Kai", "Mira"), names(pushed));
        } finally {
            ClientSyncHooks.closeRanking();
        }
    }
}
