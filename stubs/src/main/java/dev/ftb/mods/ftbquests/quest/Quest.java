// Stand-in for FTB Quests' Quest: its id, chapter and tags.
package dev.ftb.mods.ftbquests.quest;

import java.util.Set;

public class Quest {
    private final long id;
    private final Chapter chapter;
    private final Set<String> tags;

    public Quest(long id, Chapter chapter, Set<String> tags) {
        this.id = id;
        this.chapter = chapter;
        // Tags are copied into an unmodifiable set here. In FTB Quests a quest is built from its
        // id and chapter, and its tags are read afterwards from the quest file data.
        this.tags = Set.copyOf(tags);
    }

    public long getId() {
        return id;
    }

    public Chapter getQuestChapter() {
        return chapter;
    }

    public Set<String> getTags() {
        return tags;
    }
}
