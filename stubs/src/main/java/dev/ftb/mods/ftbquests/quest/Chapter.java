// Stand-in for FTB Quests' Chapter: its id and whether it is always invisible.
package dev.ftb.mods.ftbquests.quest;

public class Chapter {
    private final long id;
    private final boolean alwaysInvisible;

    public Chapter(long id, boolean alwaysInvisible) {
        this.id = id;
        this.alwaysInvisible = alwaysInvisible;
    }

    public long getId() {
        return id;
    }

    public boolean isAlwaysInvisible() {
        return alwaysInvisible;
    }
}
