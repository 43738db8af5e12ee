// Stand-in for FTB Quests' ClearFileCacheEvent: a quest file was reloaded.
package dev.ftb.mods.ftbquests.events;

import dev.architectury.event.Event;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;

import java.util.function.Consumer;

public final class ClearFileCacheEvent {
    public static final Event<Consumer<BaseQuestFile>> EVENT = new Event<>(Consumer.class);

    private ClearFileCacheEvent() {
    }
}
