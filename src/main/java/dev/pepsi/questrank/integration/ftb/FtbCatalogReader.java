/*
 * Takes a single snapshot of the loaded FTB quest file as a flat list of catalog entries, one per
 * quest, with its chapter, visibility and tags. It returns empty when no quest file exists or one
 * is mid-load. The identity value is tied to the quest file object, not to its contents.
 */
package dev.pepsi.questrank.integration.ftb;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.pepsi.questrank.core.catalog.CatalogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class FtbCatalogReader {
    private FtbCatalogReader() {
    }

    public static Optional<FtbCatalog> read() {
        Optional<ServerQuestFile> maybeFile = ServerQuestFile.getInstance();
        if (maybeFile.isEmpty()) {
            return Optional.empty();
        }
        ServerQuestFile file = maybeFile.get();
        // The thread check comes before any quest state is touched.
        FtbThreading.requireServerThread(file.server);
        if (file.isLoading()) {
            // Non-final intermediate state; never exposed to callers.
            return Optional.empty();
        }
        List<CatalogEntry> entries = new ArrayList<>();
        // Entry order follows forAllQuests.
        file.forAllQuests(quest -> entries.add(toCatalogEntry(quest)));
        return Optional.of(new FtbCatalog(catalogIdentity(file), entries));
    }

    private static CatalogEntry toCatalogEntry(Quest quest) {
        Chapter chapter = quest.getQuestChapter();
        if (chapter == null) {
            // One quest without a chapter aborts the whole read instead of yielding a partial
            // catalog.
            throw new IllegalStateException("quest " + quest.getId() + " has no chapter (structural anomaly)");
        }
        return new CatalogEntry(
                quest.getId(),
                chapter.getId(),
                chapter.isAlwaysInvisible(),
                quest.getTags()
        );
    }

    private static long catalogIdentity(ServerQuestFile file) {
        // Identity hash of the current quest file instance, as an unsigned 32-bit value.
        return System.identityHashCode(file) & 0xFFFFFFFFL;
    }
}
