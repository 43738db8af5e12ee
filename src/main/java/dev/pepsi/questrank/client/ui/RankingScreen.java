/*
 * Draws a centred ranking panel each frame from the client session view, rebuilding the row model
 * only when the view hands over a different snapshot object, then resolving one content state and
 * painting header, content and footer in that order. Each render stores the refresh and retry
 * button rectangles in fields that mouseClicked hit-tests later, so clicks always act on the last
 * frame's geometry. The selection index, the scroll layout and the held-key flag are shared by
 * render, scroll and key handlers. init and removed bracket the screen's life with open and close
 * calls on the sync hooks, and with diagnostics on, model build and first-paint times are
 * reported.
 */
package dev.pepsi.questrank.client.ui;

import dev.pepsi.questrank.client.net.ClientSessionView;
import dev.pepsi.questrank.client.net.ClientSyncHooks;
import dev.pepsi.questrank.diagnostics.RankingDiagnostics;
import dev.pepsi.questrank.net.RankingSnapshotPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

/** In-game ranking panel. */
public final class RankingScreen extends Screen {
    private static final Component TITLE = Component.translatable("questrank.screen.title").withStyle(ChatFormatting.BOLD);
    private static final int HEADER_HEIGHT = 44;
    private static final int FOOTER_HEIGHT = 26;
    private static final int PADDING = 10;
    private static final int REFRESH_WIDTH = 66;
    private static final int REFRESH_HEIGHT = 16;
    /**
     * Caps the pixel delta of a single wheel event in either direction, so the cast to int in
     * mouseScrolled stays small however large the reported scroll value is.
     */
    private static final int MAX_SCROLL_STEP_PX = 1_000;
    /**
     * Starts with a zero viewport height; renderList replaces it once the real content height is
     * known.
     */
    private RankingLayout layout = new RankingLayout(0);
    /**
     * Compared by reference in updateViewModel, so the model is rebuilt only when the view returns
     * a different payload object, not on every frame.
     */
    private RankingSnapshotPayload cachedSnapshot;
    private RankingViewModel viewModel;
    private final FirstPaintTracker firstPaintTracker = new FirstPaintTracker();
    /**
     * -1 means nothing selected; otherwise updateViewModel and the key handlers keep it within 0
     * to rowCount - 1.
     */
    private int selectedIndex = -1;
    /**
     * Both arrays hold {x, y, width, height} from the last render; retryBounds is reset to null
     * each frame and set again only when the error button is drawn.
     */
    private int[] retryBounds;
    private int[] refreshBounds;
    private RankingRow hoveredRow;
    /**
     * True while the open-ranking key that opened the screen is still down, so that same press and
     * its repeats cannot close the screen at once.
     */
    private boolean openKeyHeld;

    public RankingScreen() { super(TITLE); }

    @Override protected void init() {
        super.init();
        // Sampled at open so a key still held from the opening press is treated as already held.
        openKeyHeld = QuestRankKeys.OPEN_RANKING.isDown();
        ClientSyncHooks.openRanking();
    }
    @Override public void removed() {
        ClientSyncHooks.closeRanking();
        super.removed();
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Cleared every frame and set by renderList, so the tooltip drawn near the end only
        // follows a row hovered in this frame.
        hoveredRow = null;
        ClientSessionView view = ClientSyncHooks.rankingView();
        updateViewModel(view);
        boolean diag = RankingDiagnostics.enabled();
        boolean paintPending = firstPaintTracker.hasPending();
        // The clock is read only when diagnostics are on and a first paint is pending; otherwise
        // paintStart stays 0 and is never used.
        long paintStart = diag && paintPending ? System.nanoTime() : 0L;
        RankingUiState state = RankingStateResolver.resolve(view);
        int panelWidth = QuestRankTheme.panelWidth(width);
        // Example: width 400 with a 300 px panel gives left 50; height 240 gives panelHeight 220
        // and panelBottom 230, and a height under 20 clamps panelHeight to 0.
        int left = (width - panelWidth) / 2, top = PADDING, panelHeight = Math.max(0, height - PADDING * 2), panelBottom = top + panelHeight, panelRight = left + panelWidth;
        graphics.fill(left, top, panelRight, panelBottom, QuestRankTheme.BACKGROUND);
        graphics.fill(left, top, panelRight, top + 1, QuestRankTheme.BORDER);
        graphics.fill(left, panelBottom - 1, panelRight, panelBottom, QuestRankTheme.BORDER);
        graphics.fill(left, top, left + 1, panelBottom, QuestRankTheme.BORDER);
        graphics.fill(panelRight - 1, top, panelRight, panelBottom, QuestRankTheme.BORDER);
        int titleY = top + 12;
        graphics.drawString(font, title, left + PADDING, titleY, QuestRankTheme.TEXT_PRIMARY, false);
        // Cleared before the state switch so a retry button from an earlier ERROR frame stops
        // being clickable once the state changes.
        retryBounds = null;
        drawRefreshButton(graphics, left, top, panelWidth, mouseX, mouseY);
        if (view.hasData() && view.possiblyStale()) {
            graphics.drawString(font, Component.translatable("questrank.state.stale"),
                    left + PADDING, titleY + 18, QuestRankTheme.TEXT_MUTED, false);
        }
        graphics.fill(left + 1, top + HEADER_HEIGHT - 1, panelRight - 1, top + HEADER_HEIGHT, QuestRankTheme.BORDER);
        // contentBottom never goes above contentTop, so a very short window yields a zero-height
        // viewport, which renderList treats as nothing to draw.
        int contentTop = top + HEADER_HEIGHT, contentBottom = Math.max(contentTop, panelBottom - FOOTER_HEIGHT);
        switch (state) {
            case LOADING -> drawCentered(graphics, Component.translatable("questrank.state.loading"), left, panelWidth, (contentTop + contentBottom) / 2);
            case ERROR -> drawError(graphics, left, panelWidth, contentTop, contentBottom, mouseX, mouseY);
            // Empty catalog shows a message 7 px above the centre and, 7 px below it, the score
            // text "0 / 0" with the percentage text for zero of zero.
            case EMPTY_CATALOG -> { int center = (contentTop + contentBottom) / 2; drawCentered(graphics, Component.translatable("questrank.state.empty_catalog"), left, panelWidth, center - 7); drawCentered(graphics, Component.literal(RankingViewModel.scoreText(0, 0) + "  ·  " + RankingViewModel.percentageText(0, 0)), left, panelWidth, center + 7); }
            case EMPTY_LIST -> drawCentered(graphics, Component.translatable("questrank.state.empty"), left, panelWidth, (contentTop + contentBottom) / 2);
            case DATA -> renderList(graphics, left, panelWidth, contentTop, contentBottom, mouseX, mouseY);
        }
        drawFooter(graphics, view, left, top, panelWidth, panelHeight);
        // Drawn after the footer so the tooltip sits over everything else on the panel.
        if (hoveredRow != null) RankingRowRenderer.renderTooltip(graphics, font, hoveredRow, mouseX, mouseY);
        // A pending paint with no snapshot is dropped; otherwise the tracker is asked to claim the
        // current epoch and revision, and only a non-null key leads to a report of row count,
        // visible rows and elapsed nanoseconds.
        if (paintPending) {
            if (cachedSnapshot == null) {
                firstPaintTracker.clearPending();
            } else {
                FirstPaintTracker.SnapshotKey completed = firstPaintTracker.claimIfCurrent(cachedSnapshot.epoch(), cachedSnapshot.rev());
                if (diag && completed != null) {
                    int rows = viewModel == null ? 0 : viewModel.rows().size();
                    RankingDiagnostics.uiFirstPaint(completed.epoch(), completed.rev(), rows,
                            visibleRows(), System.nanoTime() - paintStart);
                }
            }
        }
    }

    private void updateViewModel(ClientSessionView view) {
        // Losing data drops the cached snapshot, the model and any pending paint, so the next
        // snapshot that arrives is rebuilt even if it is the same object as before.
        if (!view.hasData()) { cachedSnapshot = null; viewModel = null; firstPaintTracker.clearPending(); return; }
        if (view.data() == cachedSnapshot) return;
        cachedSnapshot = view.data();
        boolean diag = RankingDiagnostics.enabled();
        long modelStart = diag ? System.nanoTime() : 0L;
        viewModel = RankingViewModel.of(cachedSnapshot);
        int rowCount = viewModel.rows().size();
        if (diag) RankingDiagnostics.uiModelBuilt(cachedSnapshot, rowCount, System.nanoTime() - modelStart);
        firstPaintTracker.onModelBuilt(cachedSnapshot.epoch(), cachedSnapshot.rev());
        // Keeps the selection inside the new list: with 12 selected and a new list of 10 rows it
        // becomes 9, and an empty list clears it to -1.
        if (rowCount == 0) selectedIndex = -1;
        else if (selectedIndex >= rowCount) selectedIndex = rowCount - 1;
        // The current offset is set again with the new row count so the layout sees the changed
        // list length before the selection is brought into view.
        layout.setScrollOffsetPx(layout.scrollOffsetPx(), rowCount);
        if (selectedIndex >= 0) layout.ensureVisible(selectedIndex, rowCount);
    }

    private void drawRefreshButton(GuiGraphics graphics, int left, int top, int panelWidth, int mouseX, int mouseY) {
        // The button sits PADDING px in from the panel's right edge and 8 px below its top.
        int buttonX = left + panelWidth - PADDING - REFRESH_WIDTH, buttonY = top + 8;
        // Half-open ranges: the pixel at x + width or y + height is outside, matching the hit test
        // in mouseClicked.
        boolean hovered = mouseX >= buttonX && mouseX < buttonX + REFRESH_WIDTH && mouseY >= buttonY && mouseY < buttonY + REFRESH_HEIGHT;
        graphics.fill(buttonX, buttonY, buttonX + REFRESH_WIDTH, buttonY + REFRESH_HEIGHT, hovered ? QuestRankTheme.HOVER : QuestRankTheme.PANEL);
        graphics.fill(buttonX, buttonY, buttonX + REFRESH_WIDTH, buttonY + 1, QuestRankTheme.BORDER);
        graphics.fill(buttonX, buttonY + REFRESH_HEIGHT - 1, buttonX + REFRESH_WIDTH, buttonY + REFRESH_HEIGHT, QuestRankTheme.BORDER);
        Component label = Component.translatable("questrank.button.refresh");
        graphics.drawString(font, label, buttonX + (REFRESH_WIDTH - font.width(label)) / 2, buttonY + 4, QuestRankTheme.TEXT_SECONDARY, false);
        refreshBounds = new int[]{buttonX, buttonY, REFRESH_WIDTH, REFRESH_HEIGHT};
    }

    private void drawError(GuiGraphics graphics, int left, int panelWidth, int contentTop, int contentBottom, int mouseX, int mouseY) {
        int center = (contentTop + contentBottom) / 2;
        drawCentered(graphics, Component.translatable("questrank.state.error"), left, panelWidth, center - 16);
        // The button prefers 4 px below centre but is pulled up to fit above contentBottom - 22,
        // never above contentTop. Example: contentTop 54, contentBottom 70, centre 62 gives
        // min(66, max(54, 48)) = 54.
        int buttonWidth = 100, buttonX = left + (panelWidth - buttonWidth) / 2, buttonY = Math.min(center + 4, Math.max(contentTop, contentBottom - 22));
        boolean hovered = mouseX >= buttonX && mouseX < buttonX + buttonWidth && mouseY >= buttonY && mouseY < buttonY + 20;
        graphics.fill(buttonX, buttonY, buttonX + buttonWidth, buttonY + 20, hovered ? QuestRankTheme.HOVER : QuestRankTheme.PANEL);
        graphics.fill(buttonX, buttonY, buttonX + buttonWidth, buttonY + 1, QuestRankTheme.BORDER);
        graphics.fill(buttonX, buttonY + 19, buttonX + buttonWidth, buttonY + 20, QuestRankTheme.BORDER);
        Component retry = Component.translatable("questrank.button.retry");
        graphics.drawString(font, retry, buttonX + (buttonWidth - font.width(retry)) / 2, buttonY + 6, QuestRankTheme.TEXT_PRIMARY, false);
        retryBounds = new int[]{buttonX, buttonY, buttonWidth, 20};
    }

    private void renderList(GuiGraphics graphics, int left, int panelWidth, int contentTop, int contentBottom, int mouseX, int mouseY) {
        if (viewModel == null) return;
        List<RankingRow> rows = viewModel.rows();
        if (rows.isEmpty()) return;
        int viewportHeight = Math.max(0, contentBottom - contentTop);
        if (viewportHeight <= 0) return;
        // A changed viewport height replaces the layout, carrying over the previous scroll offset
        // and bringing the selected row back into view.
        if (layout.viewportHeight() != viewportHeight) { int previousScroll = layout.scrollOffsetPx(); layout = new RankingLayout(viewportHeight); layout.setScrollOffsetPx(previousScroll, rows.size()); if (selectedIndex >= 0) layout.ensureVisible(selectedIndex, rows.size()); }
        int first = layout.firstVisibleRow(rows.size()), last = layout.lastVisibleRow(rows.size());
        graphics.enableScissor(left + 1, contentTop, left + panelWidth - 1, contentBottom);
        // Scissoring does not clip the hit test, so a mouse above or below the viewport hovers no row.
        int rowMouseY = mouseY >= contentTop && mouseY < contentBottom ? mouseY : Integer.MIN_VALUE;
        // The extra bound on rows.size() stops the loop even if lastVisibleRow reports an index
        // past the list.
        for (int i = first; i <= last && i < rows.size(); i++) {
            RankingRow row = rows.get(i);
            boolean rowHovered = RankingRowRenderer.render(graphics, font, row, left, panelWidth, contentTop + layout.rowY(i),
                    i == selectedIndex, mouseX, rowMouseY);
            if (rowHovered) hoveredRow = row;
        }
        graphics.disableScissor();
    }

    private void drawFooter(GuiGraphics graphics, ClientSessionView view, int left, int top, int panelWidth, int panelHeight) {
        // Footer text starts 5 px into the footer band; the ids-exhausted line moves 10 px down
        // when the truncation line is shown above it.
        int footerY = top + panelHeight - FOOTER_HEIGHT + 5;
        if (view.hasData() && view.data().participantsTruncated()) {
            graphics.drawString(font, Component.translatable("questrank.state.truncated",
                    view.data().entries().size(), view.data().participantCount()),
                    left + PADDING, footerY, QuestRankTheme.TEXT_MUTED, false);
            footerY += 10;
        }
        if (view.requestIdsExhausted()) {
            graphics.drawString(font, Component.translatable("questrank.state.ids_exhausted"),
                    left + PADDING, footerY, QuestRankTheme.TEXT_MUTED, false);
        }
    }
    private void drawCentered(GuiGraphics graphics, Component text, int left, int panelWidth, int y) {
        graphics.drawString(font, text, left + (panelWidth - font.width(text)) / 2, y, QuestRankTheme.TEXT_SECONDARY, false);
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the base screen.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.mouseClicked(mouseX, mouseY, button);
        // Refresh is tested before retry; both play the click sound, ask for a refresh and consume
        // the click.
        if (refreshBounds != null && mouseX >= refreshBounds[0] && mouseX < refreshBounds[0] + refreshBounds[2]
                && mouseY >= refreshBounds[1] && mouseY < refreshBounds[1] + refreshBounds[3]) {
            playButtonClick(); ClientSyncHooks.refreshRanking(); return true;
        }
        if (retryBounds != null && mouseX >= retryBounds[0] && mouseX < retryBounds[0] + retryBounds[2]
                && mouseY >= retryBounds[1] && mouseY < retryBounds[1] + retryBounds[3]) {
            playButtonClick(); ClientSyncHooks.refreshRanking(); return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (viewModel == null || viewModel.rows().isEmpty() || scrollY == 0.0D) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // Each wheel unit is 40 px, and a negative scrollY (wheel down) gives a positive delta.
        // Example: scrollY -1 gives +40, and scrollY 100 gives -4000, clamped to -1000.
        double rawDelta = -scrollY * 40.0;
        int delta = (int) Math.max(-MAX_SCROLL_STEP_PX, Math.min(MAX_SCROLL_STEP_PX, rawDelta));
        // The cast truncates toward zero, so a raw delta smaller than one pixel is consumed
        // without scrolling.
        if (delta == 0) return true;
        layout.scrollByPx(delta, viewModel.rows().size());
        return true;
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        // The open key closes the screen only on a fresh press; while it is still held from
        // opening, the press is swallowed without effect.
        if (QuestRankKeys.OPEN_RANKING.matches(keyCode, scanCode)) {
            if (!openKeyHeld) { openKeyHeld = true; onClose(); }
            return true;
        }
        // Navigation needs rows. With nothing selected, arrows and page keys select row 0 first.
        // Page keys move by visibleRows: with 50 rows, row 45 selected and 8 visible, Page Down
        // gives min(49, 53) = 49.
        if (viewModel != null && !viewModel.rows().isEmpty()) {
            int rowCount = viewModel.rows().size();
            switch (keyCode) {
                case GLFW.GLFW_KEY_UP -> { selectedIndex = selectedIndex < 0 ? 0 : Math.max(0, selectedIndex - 1); layout.ensureVisible(selectedIndex, rowCount); return true; }
                case GLFW.GLFW_KEY_DOWN -> { selectedIndex = selectedIndex < 0 ? 0 : Math.min(rowCount - 1, selectedIndex + 1); layout.ensureVisible(selectedIndex, rowCount); return true; }
                case GLFW.GLFW_KEY_PAGE_UP -> { selectedIndex = selectedIndex < 0 ? 0 : Math.max(0, selectedIndex - visibleRows()); layout.ensureVisible(selectedIndex, rowCount); return true; }
                case GLFW.GLFW_KEY_PAGE_DOWN -> { selectedIndex = selectedIndex < 0 ? 0 : Math.min(rowCount - 1, selectedIndex + visibleRows()); layout.ensureVisible(selectedIndex, rowCount); return true; }
                case GLFW.GLFW_KEY_HOME -> { selectedIndex = 0; layout.ensureVisible(selectedIndex, rowCount); return true; }
                case GLFW.GLFW_KEY_END -> { selectedIndex = rowCount - 1; layout.ensureVisible(selectedIndex, rowCount); return true; }
                default -> {}
            }
        }
        // Reached only for keys not consumed above, so with rows present an arrow, page, Home or
        // End key is handled as navigation even if it is also the refresh binding.
        if (QuestRankKeys.REFRESH_RANKING.matches(keyCode, scanCode)) { ClientSyncHooks.refreshRanking(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Releasing the open key re-arms it, so the next press closes the screen.
        if (QuestRankKeys.OPEN_RANKING.matches(keyCode, scanCode)) { openKeyHeld = false; return true; }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    private static void playButtonClick() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /**
     * Integer division by the row height, floored at 1 so page keys still move when the viewport
     * is shorter than one row or not yet measured.
     */
    private int visibleRows() { return Math.max(1, layout.viewportHeight() / QuestRankTheme.ROW_HEIGHT); }
    /**
     * Returning false keeps the game from pausing while the panel is open.
     */
    public boolean isPauseScreen() { return false; }
    @Override public void onClose() { super.onClose(); }
}
