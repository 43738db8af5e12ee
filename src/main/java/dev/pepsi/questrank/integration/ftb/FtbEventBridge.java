/*
 * Connects FTB Teams and FTB Quests events to three replaceable callbacks: team changes, quest
 * completions and quest-file cache clears. register() installs the listeners at most once.
 * attach() and detach() swap the volatile callback fields that each listener reads when its event
 * fires, so callbacks can come and go without re-registering.
 */
package dev.pepsi.questrank.integration.ftb;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.events.ClearFileCacheEvent;
import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;

import java.util.Objects;

/** Registers FTB event handlers and forwards them to injected callbacks. */
public final class FtbEventBridge {
    private static volatile Runnable teamsChanged;
    private static volatile Runnable progressChanged;
    private static volatile Runnable catalogReloaded;
    /**
     * Not volatile; it is read and written only inside the synchronized register().
     */
    private static boolean registered;

    private FtbEventBridge() {
    }

    /** Idempotent; handlers stay installed for the process lifetime and no-op while detached. */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;

        // All seven team events trigger the same callback, so the receiver cannot tell which kind
        // of change occurred.
        TeamEvent.CREATED.register((TeamCreatedEvent event) -> fire(teamsChanged));
        TeamEvent.DELETED.register((TeamEvent event) -> fire(teamsChanged));
        TeamEvent.PLAYER_CHANGED.register((PlayerChangedTeamEvent event) -> fire(teamsChanged));
        TeamEvent.PLAYER_JOINED_PARTY.register((PlayerJoinedPartyTeamEvent event) -> fire(teamsChanged));
        TeamEvent.PLAYER_LEFT_PARTY.register((PlayerLeftPartyTeamEvent event) -> fire(teamsChanged));
        TeamEvent.PLAYER_LOGGED_IN.register((PlayerLoggedInAfterTeamEvent event) -> fire(teamsChanged));
        TeamEvent.PROPERTIES_CHANGED.register((TeamPropertiesChangedEvent event) -> fire(teamsChanged));

        ObjectCompletedEvent.QUEST.register((ObjectCompletedEvent.QuestEvent event) -> {
            fire(progressChanged);
            // Returning pass leaves the completion event to any other listeners.
            return EventResult.pass();
        });

        ClearFileCacheEvent.EVENT.register((BaseQuestFile file) -> fire(catalogReloaded));
    }

    public static void attach(Runnable teams, Runnable progress, Runnable catalog) {
        // Null callbacks are rejected; detach() is how callbacks are removed.
        teamsChanged = Objects.requireNonNull(teams, "teams");
        progressChanged = Objects.requireNonNull(progress, "progress");
        catalogReloaded = Objects.requireNonNull(catalog, "catalog");
    }

    public static void detach() {
        teamsChanged = null;
        progressChanged = null;
        catalogReloaded = null;
    }

    private static void fire(Runnable action) {
        // The caller passes the field value read at event time, so an event after detach() does
        // nothing.
        if (action != null) {
            action.run();
        }
    }
}
