/*
 * Client-only entry point: registers the two key mappings, starts client sync and the FTB sidebar
 * hook, and on each client tick opens the ranking screen when the open key was pressed.
 */
package dev.pepsi.questrank;

import dev.pepsi.questrank.client.integration.FtbSidebarIntegration;
import dev.pepsi.questrank.client.net.ClientSyncHooks;
import dev.pepsi.questrank.client.ui.QuestRankKeys;
import dev.pepsi.questrank.client.ui.RankingScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = QuestRank.MOD_ID, dist = Dist.CLIENT)
public class QuestRankClient {
    public QuestRankClient(ModContainer modContainer) {
        modContainer.getEventBus().addListener(QuestRankClient::registerKeys);
        ClientSyncHooks.register();
        FtbSidebarIntegration.register();
        NeoForge.EVENT_BUS.addListener(QuestRankClient::onClientTick);
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(QuestRankKeys.OPEN_RANKING);
        event.register(QuestRankKeys.REFRESH_RANKING);
    }

    /** Opens the ranking screen (key binding and FTB sidebar button alike). */
    public static void openRankingScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        // No screen is opened while no player exists, so both the key path and a sidebar click do
        // nothing then.
        if (minecraft.player == null) {
            return;
        }
        minecraft.setScreen(new RankingScreen());
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Skipped while the player is missing or any screen is already open, so the key never
        // replaces another screen.
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }
        boolean pressed = false;
        // Draining every queued click means several presses within one tick still open the screen
        // only once.
        while (QuestRankKeys.OPEN_RANKING.consumeClick()) {
            pressed = true;
        }
        if (pressed) {
            openRankingScreen();
        }
    }
}
