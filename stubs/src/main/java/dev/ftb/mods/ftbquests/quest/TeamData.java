// Stand-in for FTB Quests' TeamData: one team's quest progress; completing a quest fires ObjectCompletedEvent.QUEST.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;

import java.util.HashMap;
import java.util.Map;

public class TeamData {
    private final Map<Long, Integer> completions = new HashMap<>();

    public boolean isCompleted(Quest quest) {
        return completions.containsKey(quest.getId());
    }

    public int getCompletionCount(Quest quest) {
        return completions.getOrDefault(quest.getId(), 0);
    }

    /**
     * Completes the quest at once, counts every repeat and fires only the quest event. In FTB
     * Quests a quest completes when its tasks are done, and completing it can also fire events for
     * a chapter or file it completes.
     */
    public void complete(Quest quest) {
        completions.merge(quest.getId(), 1, Integer::sum);
        ObjectCompletedEvent.QUEST.invoker().apply(new ObjectCompletedEvent.QuestEvent(this, quest));
    }
}
