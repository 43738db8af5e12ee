/*
 * Common mod entry point: registers the common config, hooks payload registration onto the mod
 * event bus, installs the server ranking and sync hooks, then logs startup.
 */
package dev.pepsi.questrank;

import com.mojang.logging.LogUtils;

import dev.pepsi.questrank.config.QuestRankConfig;
import dev.pepsi.questrank.net.QuestRankNetworking;
import dev.pepsi.questrank.server.ServerRankingHooks;
import dev.pepsi.questrank.server.net.ServerSyncHooks;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(QuestRank.MOD_ID)
public class QuestRank {
    public static final String MOD_ID = "questrank";
    public static final Logger LOGGER = LogUtils.getLogger();

    public QuestRank(ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, QuestRankConfig.SPEC);
        // QuestRankNetworking.register is not called here; it runs later, when the mod event bus
        // fires the event it listens for.
        modContainer.getEventBus().addListener(QuestRankNetworking::register);

        ServerRankingHooks.register();
        ServerSyncHooks.register();

        LOGGER.info("QuestRank initialized");
    }
}
