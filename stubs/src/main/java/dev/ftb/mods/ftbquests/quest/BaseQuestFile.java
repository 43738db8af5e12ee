// Stand-in for FTB Quests' BaseQuestFile: the quests of a quest file and each team's progress.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.events.ClearFileCacheEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public abstract class BaseQuestFile {
    private final List<Quest> quests = new ArrayList<>();
    private final Map<UUID, TeamData> teamData = new HashMap<>();

    public void addQuest(Quest quest) {
        quests.add(quest);
    }

    public void forAllQuests(Consumer<Quest> action) {
        quests.forEach(action);
    }

    public TeamData getNullableTeamData(UUID teamId) {
        return teamData.get(teamId);
    }

    public TeamData getOrCreateTeamData(UUID teamId) {
        return teamData.computeIfAbsent(teamId, id -> new TeamData());
    }

    /** Fired when the file is reloaded. */
    public void clearCachedData() {
        // Only fires the event; FTB Quests also clears caches.
        ClearFileCacheEvent.EVENT.invoker().accept(this);
    }
}
