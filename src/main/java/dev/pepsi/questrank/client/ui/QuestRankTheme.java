/*
 * Holds the ranking panel's ARGB colours and pixel sizes, plus two helpers: panelWidth fits the
 * panel to the screen, and rowHeight gives every row one height, which RankingLayout sums for
 * scrolling and RankingRowRenderer draws with.
 */
package dev.pepsi.questrank.client.ui;

/** Compact panel layout and palette. */
public final class QuestRankTheme {
    public static final int BACKGROUND = 0xFF14161C;
    public static final int PANEL = 0xFF1A1D24;
    public static final int HOVER = 0xFF20242D;
    public static final int BORDER = 0xFF262B36;
    /** Outline of the selected row. */
    public static final int FOCUS = 0xFF4CC2FF;
    public static final int TEXT_PRIMARY = 0xFFE8ECF1;
    public static final int TEXT_SECONDARY = 0xFF9AA4B2;
    public static final int TEXT_MUTED = 0xFF6B7480;
    public static final int PROGRESS = 0xFF57C98A;
    public static final int GOLD = 0xFFF2C14E;
    public static final int SILVER = 0xFFC9D2DD;
    public static final int BRONZE = 0xFFD08A5C;

    public static final int PANEL_MIN_WIDTH = 300;
    public static final int PANEL_MAX_WIDTH = 440;
    public static final int PANEL_HORIZONTAL_MARGIN = 16;
    public static final int ROW_HEIGHT = 40;
    /** Same as ROW_HEIGHT; all rank rows use one height. */
    public static final int LEADER_ROW_HEIGHT = ROW_HEIGHT;
    public static final int FACE_SIZE = 16;
    public static final int PROGRESS_BAR_HEIGHT = 6;
    public static final int MAX_VISIBLE_FACES = 4;

    private QuestRankTheme() {}

    /**
     * The preferred width lies between 300 and 440 and leaves 16 px margins; it then gives way to
     * narrow screens, for example 400 gives 368, 250 gives 242 (300 capped at 250 - 8), and 5
     * gives 1, so the result is never below 1.
     */
    public static int panelWidth(int screenWidth) {
        int available = screenWidth - PANEL_HORIZONTAL_MARGIN * 2;
        int preferred = Math.max(PANEL_MIN_WIDTH, Math.min(PANEL_MAX_WIDTH, available));
        return Math.min(preferred, Math.max(1, screenWidth - 8));
    }

    /**
     * The index is ignored and every row is 40 px tall.
     */
    public static int rowHeight(int index) {
        return ROW_HEIGHT;
    }
}
