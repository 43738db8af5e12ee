package dev.pepsi.questrank.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.pepsi.questrank.client.net.ClientSessionView;
import dev.pepsi.questrank.net.RankingSnapshotPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Tests the screen's pure helpers one at a time: `RankingLayout` for scrolling arithmetic,
 * `RankingStateResolver` for choosing which UI state to show, `RankingRow` for how member faces
 * are capped and counted, and `FirstPaintTracker` for claiming a paint once per snapshot.
 */
class UiRulesTest {
    @Test
    void layoutClampsScrollingAndFindsTheVisibleRows() {
        // The viewport is 100 px. The assertions imply 40 px rows, since scrolling back 2 rows
        // moves 300 to 220. With 10 rows the content is 400 px, so the offset clamps to 300 and
        // rows 7 to 9 show.
        RankingLayout layout = new RankingLayout(100);
        assertEquals(0, layout.firstVisibleRow(10));
        assertEquals(2, layout.lastVisibleRow(10));
        layout.setScrollOffsetPx(1_000, 10);
        assertEquals(300, layout.scrollOffsetPx());
        assertEquals(7, layout.firstVisibleRow(10));
        assertEquals(9, layout.lastVisibleRow(10));
        layout.scrollByRows(-2, 10);
        assertEquals(220, layout.scrollOffsetPx());
        assertEquals(-220, layout.rowY(0));
        // Row 1 spans 40 to 80 and lies above an offset of 220, so the offset snaps to its top,
        // 40. Row 5 spans 200 to 240 and lies below the view, so the view aligns its bottom: 240 -
        // 100 = 140.
        layout.ensureVisible(1, 10);
        assertEquals(40, layout.scrollOffsetPx());
        layout.ensureVisible(5, 10);
        assertEquals(140, layout.scrollOffsetPx());
        // With no rows, the last visible row is -1.
        assertEquals(-1, layout.lastVisibleRow(0));
        // Two rows take 80 px, less than the viewport, so the largest allowed offset is 0.
        layout.setScrollOffsetPx(140, 2);
        assertEquals(0, layout.scrollOffsetPx());
    }

    @Test
    void stateFollowsDataBeforeErrorAndLoading() {
        // The fifth argument acts as the quest total here: 0 gives EMPTY_CATALOG, while 3 with no
        // entries gives EMPTY_LIST. Data wins over loading and error. Without data, an error beats
        // loading, and neither flag set still resolves to ERROR.
        RankingSnapshotPayload emptyCatalog = new RankingSnapshotPayload(1, 1, 1, 1, 0, 0, false, List.of());
        RankingSnapshotPayload emptyList = new RankingSnapshotPayload(1, 1, 1, 1, 3, 0, false, List.of());
        assertEquals(RankingUiState.EMPTY_CATALOG, RankingStateResolver.resolve(view(emptyCatalog, true, true)));
        assertEquals(RankingUiState.EMPTY_LIST, RankingStateResolver.resolve(view(emptyList, true, true)));
        assertEquals(RankingUiState.ERROR, RankingStateResolver.resolve(view(null, true, true)));
        assertEquals(RankingUiState.LOADING, RankingStateResolver.resolve(view(null, true, false)));
        assertEquals(RankingUiState.ERROR, RankingStateResolver.resolve(view(null, false, false)));
    }

    private static ClientSessionView view(RankingSnapshotPayload data, boolean loading, boolean error) {
        // Only the data, the presence flag derived from it, loading and error vary; the other
        // fields are fixed.
        return new ClientSessionView(true, true, 1L, 1, data, data != null, false, loading, error, false);
    }

    @Test
    void rowsShowFourFacesAndCountTheRestOfTheMembers() {
        List<RankingRow.MemberFace> members = new ArrayList<>();
        for (int i = 0; i < 5; i++) members.add(new RankingRow.MemberFace(new UUID(0, i), "m" + i, true));
        RankingRow row = new RankingRow("Builders", true, 0, 1, 2, 7, members, 0);
        assertEquals(4, row.faces().size());
        assertEquals(3, row.extraMembers());
        assertEquals(2, row.hiddenMembers());
        assertEquals(0, new RankingRow("Kai", false, 0, 1, 2, 1, members.subList(0, 1), 1).extraMembers());
    }

    @Test
    void firstPaintIsClaimedOncePerSnapshotAndOnlyWhenCurrent() {
        FirstPaintTracker tracker = new FirstPaintTracker();
        tracker.onModelBuilt(1, 2);
        assertEquals(new FirstPaintTracker.SnapshotKey(1, 2), tracker.claimIfCurrent(1, 2));
        tracker.onModelBuilt(1, 2);
        assertNull(tracker.claimFirstPaint());
        tracker.onModelBuilt(1, 3);
        assertNull(tracker.claimIfCurrent(1, 4));
        assertNull(tracker.claimIfCurrent(1, 3));
        tracker.onModelBuilt(1, 3);
        assertEquals(new FirstPaintTracker.SnapshotKey(1, 3), tracker.claimFirstPaint());
    }
}
