// Stand-in for FTB Quests' ObjectCompletedEvent: a quest was completed by a team.
package dev.ftb.mods.ftbquests.events;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.function.Function;

public final class ObjectCompletedEvent {
    public static final Event<Function<QuestEvent, EventResult>> QUEST = new Event<>(Function.class);

    private ObjectCompletedEvent() {
    }

    public record QuestEvent(TeamData teamData, Quest quest) {
    }
}
