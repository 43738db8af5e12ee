package dev.pepsi.questrank.client.ui;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/** A ranking row paired with its zero-based ordinal. */
public record RankingRow(
        String name,
        boolean party,
        int color,
        long completed,
        long total,
        int memberCount,
        List<RankingRow.MemberFace> members,
        int index
) {
    public record MemberFace(UUID id, String name, boolean online) {
        public MemberFace {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(name, "name");
        }
    }

    public RankingRow {
        Objects.requireNonNull(name, "name");
        // The member list is copied, so later changes by the caller do not reach the row.
        members = List.copyOf(Objects.requireNonNull(members, "members"));
    }

    /** Never more than four head slots, even if the payload contains more. */
    public List<MemberFace> faces() { return members.subList(0, Math.min(QuestRankTheme.MAX_VISIBLE_FACES, members.size())); }
    public int sentMembers() { return members.size(); }
    /** Members counted in memberCount but not included in the sent list. */
    public int hiddenMembers() { return memberCount > members.size() ? memberCount - members.size() : 0; }
    /**
     * Counts past the visible faces: memberCount 7 with 5 sent shows 4 faces and "+3".
     */
    public int extraMembers() {
        int shown = Math.min(QuestRankTheme.MAX_VISIBLE_FACES, members.size());
        return memberCount > shown ? memberCount - shown : 0;
    }
}
