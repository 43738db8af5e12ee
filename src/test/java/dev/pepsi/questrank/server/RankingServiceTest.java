/*
 * Tests RankingService through ServiceFixture, which counts source reads and drives ticks. It
 * checks which answer each request gets, how long memoised reads hide changes, error answers and a
 * pending reload, and rebuilds triggered by events. It also checks TTL revalidation against the
 * diagnostic counters.
 */
package dev.pepsi.questrank.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.pepsi.questrank.server.RankingResult.ErrorKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class RankingServiceTest {
    /**
     * JUnit makes a new instance per test method, so each test starts with its own fixture, read
     * counts and service.
     */
    private final ServiceFixture fixture = new ServiceFixture();
    private final RankingService service = fixture.service;

    private long snapshotRev(RankingResult result) {
        return assertInstanceOf(RankingResult.Snapshot.class, result).snapshot().rev();
    }

    @Test
    void requestsUseTheMemosAndAnswerUnchangedForTheCurrentRevision() {
        // The fixture's epoch is 5. A null epoch, the wrong epoch 4 and the older revision 0 each
        // get the full snapshot, and only epoch 5 with revision 1 gets Unchanged. All four share
        // one read of each source.
        assertEquals(1, snapshotRev(service.requestState(null, 0)));
        assertSame(RankingResult.Unchanged.INSTANCE, service.requestState(5L, 1));
        assertEquals(1, snapshotRev(service.requestState(4L, 1)));
        assertEquals(1, snapshotRev(service.requestState(5L, 0)));
        assertEquals(1, fixture.catalogReads);
        assertEquals(1, fixture.participantReads);

        // Within the memo a change is not seen; once the memos run out it is read, and a new revision answers.
        fixture.kaiCompleted(1L, 2L);
        fixture.tick(RankingService.DISPLAY_MEMO_TICKS - 1);
        assertSame(RankingResult.Unchanged.INSTANCE, service.requestState(5L, 1));
        fixture.tick(1);
        assertEquals(2, snapshotRev(service.requestState(5L, 1)));
        assertEquals(2, fixture.catalogReads);
        assertEquals(2, fixture.participantReads);
    }

    @Test
    void failedReadsAnswerWithTheirErrorAndAReloadStaysPendingUntilRead() {
        fixture.catalog = Optional.empty();
        assertEquals(new RankingResult.Error(ErrorKind.CATALOG_UNAVAILABLE), service.requestState(null, 0));
        // A second fixture supplies the default three-quest catalog to put back.
        var catalog = new ServiceFixture().catalog;
        fixture.catalog = catalog;
        fixture.participants = Optional.empty();
        assertEquals(new RankingResult.Error(ErrorKind.PARTICIPANTS_UNAVAILABLE), service.requestState(null, 0));
        fixture.kaiCompleted(1L);
        // The failed requests used up no revision, so the first good snapshot is still revision 1.
        assertEquals(1, snapshotRev(service.requestState(null, 0)));

        // A reload forces a catalog read through the memo, and a failed read leaves it forced.
        service.onCatalogReloaded();
        fixture.catalog = Optional.empty();
        assertInstanceOf(RankingResult.Error.class, service.requestState(5L, 1));
        fixture.catalog = catalog;
        int reads = fixture.catalogReads;
        // The first request after the error reads the catalog, and the next one is served from the
        // memo again.
        service.requestState(5L, 1);
        assertEquals(reads + 1, fixture.catalogReads);
        service.requestState(5L, 1);
        assertEquals(reads + 1, fixture.catalogReads);
    }

    @Test
    void eventsRebuildAfterTheDebounceOnlyWithSubscribersAndTtlsRevalidate() {
        List<Long> published = new ArrayList<>();
        service.setSnapshotListener(snapshot -> published.add(snapshot.rev()));
        // The listener also receives snapshots built for requests, which is why revision 1 is
        // already in the list.
        service.requestState(null, 0);

        fixture.kaiCompleted(1L, 2L);
        // With no subscribers the event leads to no rebuild, even well past the debounce.
        service.onProgressChanged();
        fixture.tick(RankingService.EVENT_DEBOUNCE_TICKS + 5);
        assertEquals(List.of(1L), published);

        service.setSubscriberCount(1);
        service.onProgressChanged();
        // The rebuild lands exactly on the debounce tick, not one earlier.
        fixture.tick(RankingService.EVENT_DEBOUNCE_TICKS - 1);
        assertEquals(List.of(1L), published);
        fixture.tick(1);
        assertEquals(List.of(1L, 2L), published);

        var before = service.diagnosticCounters();
        // One display TTL of ticks brings five catalog revalidations and one display revalidation.
        // Nothing changed, so no snapshot is published.
        fixture.tick(RankingService.DISPLAY_TTL_TICKS);
        var after = service.diagnosticCounters();
        assertEquals(5, after.catalogCycles() - before.catalogCycles());
        assertEquals(1, after.displayCycles() - before.displayCycles());
        assertEquals(List.of(1L, 2L), published);
    }
}
