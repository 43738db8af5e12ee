/*
 * Draws one ranking row, and a party's member tooltip, with GuiGraphics, using QuestRankTheme for
 * sizes and colours and RankingViewModel for the score, percentage, kind label and bar fill.
 * render lays out from left to right: the rank number, up to four heads, a "+N" count and the
 * name, then right-aligned kind and score text. Under the name runs a progress bar, with the
 * percentage at the bottom right, and render returns whether the mouse is over the row. Heads come
 * from one shared SkinCache: a ready skin is drawn, otherwise a load is requested and a
 * placeholder drawn, so the cache is polled each frame until the skin arrives.
 */
package dev.pepsi.questrank.client.ui;

import com.mojang.authlib.GameProfile;

import dev.pepsi.questrank.client.skin.SkinCache;
import dev.pepsi.questrank.client.skin.SkinRequest;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;

public final class RankingRowRenderer {
    private static final int RANK_WIDTH = 20;
    private static final int FACE_GAP = 2;
    private static final int NAME_GAP = 4;
    private static final int TOOLTIP_PADDING = 4;
    private static final int TOOLTIP_LINE_HEIGHT = 18;
    private static final int TOOLTIP_FACE_GAP = 4;
    /**
     * The tooltip lists at most this many names; the rest are folded into one "more members" line.
     */
    private static final int MAX_TOOLTIP_MEMBERS = 12;

    private RankingRowRenderer() {}

    public static boolean render(GuiGraphics g, Font font, RankingRow row, int left, int width, int y,
            boolean selected, int mouseX, int mouseY) {
        int height = QuestRankTheme.rowHeight(row.index());
        int rowLeft = left + 4;
        int rowRight = left + width - 4;
        // The bottom 2 px of each row are left unpainted as a gap and are not hoverable, and the
        // bounds are half-open, so two stacked rows never both report hover.
        boolean hovered = mouseX >= rowLeft && mouseX < rowRight && mouseY >= y && mouseY < y + height - 2;
        g.fill(rowLeft, y, rowRight, y + height - 2, hovered ? QuestRankTheme.HOVER : QuestRankTheme.PANEL);
        // Indices 0, 1 and 2 get gold, silver and bronze for both the left stripe and the rank
        // number; later rows get a border-coloured stripe and secondary-coloured numbers.
        int accentColor = row.index() == 0 ? QuestRankTheme.GOLD
                : row.index() == 1 ? QuestRankTheme.SILVER
                : row.index() == 2 ? QuestRankTheme.BRONZE
                : QuestRankTheme.BORDER;
        int rankColor = row.index() <= 2 ? accentColor : QuestRankTheme.TEXT_SECONDARY;
        g.fill(rowLeft, y, rowLeft + 2, y + height - 2, accentColor);
        // Four 1 px lines are drawn inside the painted rectangle after the stripe, so the outline
        // covers the stripe's left edge.
        if (selected) {
            g.fill(rowLeft, y, rowRight, y + 1, QuestRankTheme.FOCUS);
            g.fill(rowLeft, y + height - 3, rowRight, y + height - 2, QuestRankTheme.FOCUS);
            g.fill(rowLeft, y, rowLeft + 1, y + height - 2, QuestRankTheme.FOCUS);
            g.fill(rowRight - 1, y, rowRight, y + height - 2, QuestRankTheme.FOCUS);
        }
        // With the 40 px row this puts the bar at y+31..y+37 and the text line at y+14, above the
        // 38 px painted area's end.
        int barY = y + height - 9;
        int topY = barY - 17;

        String rank = Integer.toString(row.index() + 1);
        // The rank is centred in a 20 px column that starts 10 px in; a 12 px-wide number starts 4
        // px into it.
        int rankX = left + 10 + (RANK_WIDTH - font.width(rank)) / 2;
        g.drawString(font, rank, rankX, topY, rankColor, false);

        int content = left + 12 + RANK_WIDTH;
        // The 16 px face is centred in the 38 px painted height, giving an offset of 11.
        int faceY = y + (height - 2 - QuestRankTheme.FACE_SIZE) / 2;
        List<RankingRow.MemberFace> visible = row.faces();
        if (visible.isEmpty()) {
            // A row with no sent members still takes one face slot, so the name lines up with rows
            // that have heads.
            drawPlaceholderFace(g, content, faceY);
            content += QuestRankTheme.FACE_SIZE + FACE_GAP;
        } else {
            for (RankingRow.MemberFace face : visible) {
                drawFace(g, face, content, faceY);
                content += QuestRankTheme.FACE_SIZE + FACE_GAP;
            }
        }
        // This counts members beyond the shown faces, including those counted in memberCount but
        // never sent; for example, memberCount 7 with 5 sent shows 4 heads and "+3".
        int extras = row.extraMembers();
        if (extras > 0) {
            String extra = "+" + extras;
            g.drawString(font, extra, content, topY, QuestRankTheme.TEXT_MUTED, false);
            content += font.width(extra) + NAME_GAP;
        } else {
            content += NAME_GAP;
        }

        String progress = RankingViewModel.scoreText(row.completed(), row.total());
        int progressX = rowRight - NAME_GAP - font.width(progress);
        Component kind = Component.translatable(RankingViewModel.kindKey(row.party()));
        int kindX = progressX - NAME_GAP * 2 - font.width(kind);
        // The kind label is shown only if it leaves at least 24 px for the name; otherwise the
        // name may run up to 8 px before the score.
        boolean showKind = kindX - content >= 24;
        int nameLimit = showKind ? kindX - 6 : progressX - 8;
        String name = fit(font, row.name(), Math.max(0, nameLimit - content));
        g.drawString(font, name, content, topY, QuestRankTheme.TEXT_PRIMARY, false);
        if (showKind) g.drawString(font, kind, kindX, topY, QuestRankTheme.TEXT_MUTED, false);
        g.drawString(font, progress, progressX, topY, QuestRankTheme.TEXT_SECONDARY, false);

        String percent = RankingViewModel.percentageText(row.completed(), row.total());
        // The percentage shares the score's right edge but sits on the lower line, beside the
        // bar's right end.
        int percentX = rowRight - NAME_GAP - font.width(percent);
        g.drawString(font, percent, percentX, y + height - 13, QuestRankTheme.TEXT_MUTED, false);

        int barLeft = content;
        // The bar runs from the name's start to 6 px before the score and shrinks to 0 on a
        // crowded row; barFill scales the fill to this same width.
        int barWidth = Math.max(0, progressX - 6 - barLeft);
        g.fill(barLeft, barY, barLeft + barWidth, barY + QuestRankTheme.PROGRESS_BAR_HEIGHT, QuestRankTheme.BORDER);
        int fill = RankingViewModel.barFill(row.completed(), row.total(), barWidth);
        if (fill > 0) {
            g.fill(barLeft, barY, barLeft + fill, barY + QuestRankTheme.PROGRESS_BAR_HEIGHT, QuestRankTheme.PROGRESS);
        }
        return hovered;
    }

    public static void renderTooltip(GuiGraphics g, Font font, RankingRow row, int mouseX, int mouseY) {
        // Solo rows get no tooltip.
        if (!row.party()) return;
        List<RankingRow.MemberFace> members = row.members();
        int shown = Math.min(members.size(), MAX_TOOLTIP_MEMBERS);
        // The hidden count covers both the sent members past 12 and those never sent: memberCount
        // 15 with 13 sent shows 12 names and "3 more".
        int hidden = Math.max(0, row.memberCount() - shown);
        if (shown == 0 && hidden == 0) return;
        Component hiddenText = Component.translatable("questrank.tooltip.more_members", hidden);
        int nameWidth = 0;
        for (int i = 0; i < shown; i++) nameWidth = Math.max(nameWidth, font.width(members.get(i).name()));
        if (hidden > 0) nameWidth = Math.max(nameWidth, font.width(hiddenText));
        // The width follows the widest name or the hidden-count text, plus the face column and
        // padding.
        int width = TOOLTIP_PADDING * 2 + QuestRankTheme.FACE_SIZE + TOOLTIP_FACE_GAP + nameWidth;
        int rows = shown + (hidden > 0 ? 1 : 0);
        int height = TOOLTIP_PADDING * 2 + rows * TOOLTIP_LINE_HEIGHT;
        Minecraft client = Minecraft.getInstance();
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        // The box sits 12 px right of the cursor and 12 px above it, pulled back inside the screen
        // with 4 px of padding; the outer max wins when the box is wider than the screen, pinning
        // it to the left edge.
        int x = Math.max(TOOLTIP_PADDING, Math.min(mouseX + 12, screenWidth - width - TOOLTIP_PADDING));
        int y = Math.max(TOOLTIP_PADDING, Math.min(mouseY - 12, screenHeight - height - TOOLTIP_PADDING));
        g.fill(x, y, x + width, y + height, QuestRankTheme.BACKGROUND);
        g.fill(x, y, x + width, y + 1, QuestRankTheme.BORDER);
        g.fill(x, y + height - 1, x + width, y + height, QuestRankTheme.BORDER);
        g.fill(x, y, x + 1, y + height, QuestRankTheme.BORDER);
        g.fill(x + width - 1, y, x + width, y + height, QuestRankTheme.BORDER);
        int labelX = x + TOOLTIP_PADDING + QuestRankTheme.FACE_SIZE + TOOLTIP_FACE_GAP;
        for (int i = 0; i < shown; i++) {
            RankingRow.MemberFace member = members.get(i);
            int lineY = y + TOOLTIP_PADDING + i * TOOLTIP_LINE_HEIGHT;
            drawFace(g, member, x + TOOLTIP_PADDING, lineY);
            int color = member.online() ? QuestRankTheme.TEXT_PRIMARY : QuestRankTheme.TEXT_MUTED;
            g.drawString(font, fit(font, member.name(), nameWidth), labelX, lineY + 4, color, false);
        }
        if (hidden > 0) {
            int lineY = y + TOOLTIP_PADDING + shown * TOOLTIP_LINE_HEIGHT;
            g.drawString(font, hiddenText, labelX, lineY + 4, QuestRankTheme.TEXT_MUTED, false);
        }
    }

    /**
     * If "..." measures 9 px, a 50 px limit keeps 41 px of text plus "..."; a limit no wider than
     * "..." cuts plainly without it, and a limit of 0 or less gives an empty string.
     */
    private static String fit(Font font, String value, int width) {
        if (width <= 0) return "";
        if (font.width(value) <= width) return value;
        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        if (width <= ellipsisWidth) return font.plainSubstrByWidth(value, width);
        return font.plainSubstrByWidth(value, width - ellipsisWidth) + ellipsis;
    }

    private static void drawFace(GuiGraphics g, RankingRow.MemberFace face, int x, int y) {
        SkinCache<PlayerSkin> cache = ClientSkins.cache();
        SkinRequest request = new SkinRequest(face.id(), face.name());
        // peek never starts a load and returns null while pending, after a failure, or when the
        // load finished with null.
        PlayerSkin skin = cache.peek(request);
        if (skin != null) {
            PlayerFaceRenderer.draw(g, skin, x, y, QuestRankTheme.FACE_SIZE);
            return;
        }
        // request starts a load on the first miss; after a failure it keeps the failed entry and
        // reloads only once SkinCache.RETRY_BACKOFF_MILLIS has passed, so the placeholder shows
        // meanwhile.
        cache.request(request);
        drawPlaceholderFace(g, x, y);
    }

    private static void drawPlaceholderFace(GuiGraphics g, int x, int y) {
        int size = QuestRankTheme.FACE_SIZE;
        g.fill(x, y, x + size, y + size, QuestRankTheme.BORDER);
        g.fill(x + 4, y + 3, x + size - 4, y + 10, 0xFF3A4150);
        g.fill(x + 2, y + 11, x + size - 2, y + size, 0xFF3A4150);
    }

    /** Holder so the skin cache is only created on first use on the client. */
    private static final class ClientSkins {
        /**
         * The loader builds a GameProfile from the request's id and profileName, so a blank name
         * becomes the UUID string, and the cache keeps the skin manager's getOrLoad future for
         * each request.
         */
        private static final SkinCache<PlayerSkin> CACHE = new SkinCache<>(SkinCache.DEFAULT_CAPACITY,
                request -> Minecraft.getInstance().getSkinManager()
                        .getOrLoad(new GameProfile(request.id(), request.profileName())));

        static SkinCache<PlayerSkin> cache() { return CACHE; }
    }
}
