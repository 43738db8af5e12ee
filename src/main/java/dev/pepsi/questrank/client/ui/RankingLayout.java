/*
 * Tracks a vertical scroll offset in pixels over the rank rows and turns it into row indices and
 * viewport-relative positions. Only the viewport height and the offset are stored. The row count
 * is passed into each call, and each method walks QuestRankTheme.rowHeight row by row. Each setter
 * clamps the offset to 0..maxScrollPx for the count it is given, but a stored offset is not
 * re-clamped when a later call passes a smaller count.
 */
package dev.pepsi.questrank.client.ui;

import java.util.Objects;

/** Row arithmetic for scrolling and visibility within the viewport. */
public final class RankingLayout {
    private final int viewportHeight;
    private int scrollOffsetPx;

    /**
     * A zero viewport is allowed; maxScrollPx then equals the total row height.
     */
    public RankingLayout(int viewportHeight) {
        if (viewportHeight < 0) {
            throw new IllegalArgumentException("viewportHeight must be >= 0: " + viewportHeight);
        }
        this.viewportHeight = viewportHeight;
    }

    public int viewportHeight() { return viewportHeight; }
    public int scrollOffsetPx() { return scrollOffsetPx; }

    public static int totalHeight(int rowCount) {
        int total = 0;
        for (int i = 0; i < rowCount; i++) total += QuestRankTheme.rowHeight(i);
        return total;
    }

    /**
     * For example, 5 rows of 40 px (200 px) in a 120 px viewport give 80; a viewport as tall as
     * the content or taller gives 0.
     */
    public int maxScrollPx(int rowCount) {
        return Math.max(0, totalHeight(rowCount) - viewportHeight);
    }

    public void setScrollOffsetPx(int offsetPx, int rowCount) {
        // min runs before max, so when maxScrollPx is 0 the offset is always 0, even for a
        // positive request.
        scrollOffsetPx = Math.max(0, Math.min(offsetPx, maxScrollPx(rowCount)));
    }

    public void scrollByPx(int deltaPx, int rowCount) {
        setScrollOffsetPx(scrollOffsetPx + deltaPx, rowCount);
    }

    public void scrollByRows(int deltaRows, int rowCount) {
        int pixels = 0;
        if (deltaRows > 0) {
            // Row 0's height stands for each row, since all rows share one height; -2 rows becomes
            // -80 px and is then clamped.
            for (int i = 0; i < deltaRows; i++) pixels += QuestRankTheme.rowHeight(0);
        } else {
            for (int i = 0; i < -deltaRows; i++) pixels -= QuestRankTheme.rowHeight(0);
        }
        scrollByPx(pixels, rowCount);
    }

    /**
     * A row that is partly scrolled off still counts: offset 100 with 40 px rows skips rows 0 and
     * 1 and returns row 2. An offset past all rows returns the last row, and 0 rows returns 0.
     */
    public int firstVisibleRow(int rowCount) {
        int remainingOffset = scrollOffsetPx;
        for (int i = 0; i < rowCount; i++) {
            int height = QuestRankTheme.rowHeight(i);
            if (remainingOffset < height) return i;
            remainingOffset -= height;
        }
        return Math.max(0, rowCount - 1);
    }

    /**
     * The offset is used up first, and only the visible part of each skipped row is taken from the
     * viewport. With offset 100 and viewport 120, rows 2 to 5 cover pixels 80 to 240, so row 5,
     * only partly visible, is returned; 0 rows returns -1.
     */
    public int lastVisibleRow(int rowCount) {
        if (rowCount == 0) return -1;
        int remainingViewport = viewportHeight;
        int remainingOffset = scrollOffsetPx;
        int index = 0;
        while (index < rowCount && (remainingOffset > 0 || remainingViewport > 0)) {
            int height = QuestRankTheme.rowHeight(index);
            if (remainingOffset > 0) {
                int skipped = Math.min(remainingOffset, height);
                remainingOffset -= skipped;
                remainingViewport -= height - skipped;
            } else {
                remainingViewport -= height;
            }
            index++;
        }
        return Math.max(0, Math.min(rowCount - 1, index - 1));
    }

    /**
     * The scroll moves only as far as needed: a row above the viewport is aligned to the top, a
     * row below it to the bottom, so row 5 (200..240) at offset 0 with viewport 120 gives offset
     * 120. Out-of-range indices are ignored.
     */
    public void ensureVisible(int rowIndex, int rowCount) {
        if (rowIndex < 0 || rowIndex >= rowCount) return;
        int top = 0;
        for (int i = 0; i < rowIndex; i++) top += QuestRankTheme.rowHeight(i);
        int bottom = top + QuestRankTheme.rowHeight(rowIndex);
        if (top < scrollOffsetPx) setScrollOffsetPx(top, rowCount);
        else if (bottom > scrollOffsetPx + viewportHeight) {
            setScrollOffsetPx(bottom - viewportHeight, rowCount);
        }
    }

    /** Viewport-relative top of a row; may be off-screen above or below the viewport. */
    public int rowY(int rowIndex) {
        // The check throws IndexOutOfBoundsException for a negative index; the index is not
        // checked against the row count.
        Objects.checkIndex(rowIndex, Integer.MAX_VALUE);
        // Starting at minus the offset makes rows above the viewport negative: offset 100 puts row
        // 2 at -20.
        int y = -scrollOffsetPx;
        for (int i = 0; i < rowIndex; i++) y += QuestRankTheme.rowHeight(i);
        return y;
    }
}
