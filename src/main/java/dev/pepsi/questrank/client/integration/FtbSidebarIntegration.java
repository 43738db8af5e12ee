package dev.pepsi.questrank.client.integration;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftblibrary.ui.CustomClickEvent;
import dev.pepsi.questrank.QuestRankClient;

/**
 * Integrates the ranking with the FTB sidebar: a custom click with the id {@code questrank:open}
 * opens the ranking screen.
 */
public final class FtbSidebarIntegration {

    /**
     * Guarded by the synchronized register, so a second call cannot add a duplicate listener.
     */
    private static boolean registered;

    private FtbSidebarIntegration() {
    }

    /** Registers the FTB event listener (idempotent). */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        CustomClickEvent.EVENT.register(event -> {
            if (!SidebarClickTarget.matches(event.id())) {
                // Pass lets other listeners handle clicks that are not ours.
                return EventResult.pass();
            }
            QuestRankClient.openRankingScreen();
            // interruptFalse: the click is handled here and not passed on.
            return EventResult.interruptFalse();
        });
    }
}
