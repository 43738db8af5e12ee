/*
 * Turns one ranking payload into an immutable list of rows, one per entry in payload order, each
 * with its index, party flag, the payload-wide total and copied member faces. Static helpers
 * format scores, percentages and bar widths for these rows and the screen. A score counts as
 * displayable only when both numbers are non-negative, completed does not exceed total and total
 * is within RankingEntry.MAX_SAFE_TOTAL.
 */
package dev.pepsi.questrank.client.ui;

import dev.pepsi.questrank.core.model.RankingEntry;
import dev.pepsi.questrank.core.score.ScoreMath;
import dev.pepsi.questrank.core.signature.DisplaySignature;
import dev.pepsi.questrank.net.RankingSnapshotPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;

/** Immutable render model built from one ranking payload. */
public final class RankingViewModel {
    private final RankingSnapshotPayload snapshot;
    private final List<RankingRow> rows;
    private RankingViewModel(RankingSnapshotPayload snapshot, List<RankingRow> rows) {
        this.snapshot = snapshot; this.rows = rows;
    }

    public static RankingViewModel of(RankingSnapshotPayload snapshot) {
        List<RankingRow> rows = new ArrayList<>(snapshot.entries().size());
        for (int i = 0; i < snapshot.entries().size(); i++) {
            RankingSnapshotPayload.Entry entry = snapshot.entries().get(i);
            List<RankingRow.MemberFace> members = new ArrayList<>(entry.members().size());
            for (RankingSnapshotPayload.Member member : entry.members()) {
                members.add(new RankingRow.MemberFace(member.id(), member.name(), member.online()));
            }
            // Every row gets the snapshot's total rather than a per-entry one, and i records its
            // position in the payload list.
            rows.add(new RankingRow(entry.name(), entry.kind() == DisplaySignature.KIND_PARTY,
                    entry.color(), entry.completed(), snapshot.total(), entry.memberCount(),
                    List.copyOf(members), i));
        }
        return new RankingViewModel(snapshot, List.copyOf(rows));
    }

    public RankingSnapshotPayload snapshot() { return snapshot; }
    public List<RankingRow> rows() { return rows; }
    public long total() { return snapshot.total(); }
    public int participantCount() { return snapshot.participantCount(); }
    public boolean participantsTruncated() { return snapshot.participantsTruncated(); }
    public long catalogRevision() { return snapshot.catalogRevision(); }

    public static String scoreText(long completed, long total) { return completed + " / " + total; }
    /**
     * Invalid scores get no percentage and an empty bar instead of a computed value.
     */
    public static boolean isScoreValid(long completed, long total) {
        return completed >= 0L && total >= 0L && completed <= total && total <= RankingEntry.MAX_SAFE_TOTAL;
    }
    public static OptionalInt percentage(long completed, long total) {
        return isScoreValid(completed, total) ? ScoreMath.displayed(completed, total) : OptionalInt.empty();
    }
    public static int barFill(long completed, long total, int width) {
        // Zero width, a non-positive total or an invalid score gives 0. Example: 3 of 8 at width
        // 100 gives 300 / 8 = 37 px, and the min keeps the result within width.
        if (width <= 0 || total <= 0L || !isScoreValid(completed, total)) return 0;
        return (int) Math.min(width, completed * width / total);
    }
    public static String percentageText(long completed, long total) {
        OptionalInt value = percentage(completed, total);
        // An invalid score shows an em dash instead of a number.
        return value.isPresent() ? value.getAsInt() + "%" : "—";
    }
    public static String kindKey(boolean party) {
        return party ? "questrank.kind.party" : "questrank.kind.player";
    }
    /**
     * Locale.ROOT keeps lowercasing the same whatever the default locale is, so names compare the
     * same on every client.
     */
    public static String normalizeName(String name) { return name.toLowerCase(Locale.ROOT); }
}
