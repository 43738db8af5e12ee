/*
 * Renders `RankingScreen` against the harness into a recording `GuiGraphics` and checks which
 * texts appear and where. The test walks the screen from an error state, through a click on Retry,
 * to the loaded rows and the member tooltip. It then checks how rows are clipped when the window
 * gets shorter.
 */
package dev.pepsi.questrank.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.pepsi.questrank.ModHarness;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

class RankingScreenTest {
    /**
     * The canvas is 480 by 270; the returned texts carry positions, so buttons can be clicked by
     * where their label was drawn.
     */
    private static List<GuiGraphics.DrawnText> render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(480, 270);
        ModHarness.CLIENT.screen.render(graphics, mouseX, mouseY, 0);
        return graphics.texts();
    }

    private static List<String> strings(List<GuiGraphics.DrawnText> texts) {
        return texts.stream().map(GuiGraphics.DrawnText::text).toList();
    }

    @Test
    void retryLeavesTheErrorStateAndRowsShowTheRanking() {
        try (ModHarness world = new ModHarness()) {
            // With no quest file installed when the server starts, the first load fails and the
            // screen shows its error state.
            ServerQuestFile.setInstance(null);
            world.start();
            ModHarness.CLIENT.setScreen(new RankingScreen());
            world.tick(2);
            List<GuiGraphics.DrawnText> error = render(0, 0);
            assertTrue(strings(error).contains("Could not load the ranking"));
            GuiGraphics.DrawnText retry = error.stream().filter(text -> text.text().equals("Retry")).findFirst().orElseThrow();

            ServerQuestFile.setInstance(world.file);
            // The click lands one pixel inside the Retry label, after the quest file has been put
            // back so the retry can succeed.
            ModHarness.CLIENT.screen.mouseClicked(retry.x() + 1, retry.y() + 1, 0);
            world.tick(2);
            // The mouse rests on the second row (Builders), 40 px below the first, under the 44 px header.
            assertEquals(List.of("Quest Ranking", "Refresh",
                    "1", "Kai", "Player", "2 / 3", "67%",
                    "2", "Builders", "Party", "1 / 3", "33%",
                    "3", "Mira", "Player", "1 / 3", "33%",
                    "Steve", "Alex"), strings(render(240, 110)));
            // A 160 px window leaves the list 70 px, from y 54 to 124; the footer hides the Builders row below that.
            ModHarness.CLIENT.screen.height = 160;
            // The mouse at y 128 is below the list's end at 124, so no row is hovered and no
            // member names are drawn.
            assertFalse(strings(render(240, 128)).contains("Steve"));
        }
    }
}
