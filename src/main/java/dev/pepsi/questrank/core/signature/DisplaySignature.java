/*
 * Hashes the visible content of a ranking, mixed with the catalog revision. Every entry and member
 * is sorted into a canonical order first, so the value depends on the data shown and not on list
 * order. It covers id, kind, name, color and completed count per entry, and id, name and online
 * state per member, so a rename or login changes it.
 */
package dev.pepsi.questrank.core.signature;

import dev.pepsi.questrank.core.model.MemberInfo;
import dev.pepsi.questrank.core.model.ParticipantKind;
import dev.pepsi.questrank.core.model.Ranking;
import dev.pepsi.questrank.core.model.RankingEntry;
import dev.pepsi.questrank.core.util.Fnv1a64;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Revision of the displayed ranking, including member names and online states. */
public final class DisplaySignature {
    private static final int DOMAIN_TAG = 2;

    /**
     * Fixed codes hashed for each ParticipantKind. They are written out explicitly rather than
     * taken from enum ordinals, so reordering the enum does not change signatures.
     */
    public static final int KIND_PARTY = 0;
    public static final int KIND_PLAYER = 1;

    private DisplaySignature() {
    }

    /**
     * The switch has no default branch, so a new ParticipantKind constant fails to compile here
     * until it is given a code.
     */
    public static int kindByte(ParticipantKind kind) {
        return switch (kind) {
            case PARTY -> KIND_PARTY;
            case PLAYER -> KIND_PLAYER;
        };
    }

    /**
     * The entry's total is not hashed. Only catalogRevision and the fields listed in the loop
     * contribute.
     */
    public static long compute(long catalogRevision, Ranking ranking) {
        Objects.requireNonNull(ranking, "ranking");
        var canonical = new ArrayList<CanonicalEntry>(ranking.entries().size());
        for (var entry : ranking.entries()) {
            canonical.add(new CanonicalEntry(entry, kindByte(entry.kind()), sortedMembers(entry.members())));
        }
        // Sorting by id rather than keeping rank order means the same set of rows always yields
        // the same value.
        canonical.sort(DisplaySignature::compareEntries);

        var hash = new Fnv1a64();
        hash.putByte(DOMAIN_TAG);
        hash.putLong(catalogRevision);
        hash.putInt(canonical.size());
        for (var canonicalEntry : canonical) {
            var entry = canonicalEntry.entry();
            hash.putUuid(entry.id());
            hash.putByte(canonicalEntry.kindByte());
            hash.putString(entry.name());
            hash.putInt(entry.color());
            hash.putLong(entry.completed());
            // The member count is written before the members so one entry's member list cannot
            // blend into the next entry's fields.
            hash.putInt(canonicalEntry.members().size());
            for (var member : canonicalEntry.members()) {
                hash.putUuid(member.id());
                hash.putString(member.name());
                hash.putBoolean(member.online());
            }
        }
        return hash.value();
    }

    /**
     * Pairs an entry with its kind code and its member list sorted by compareMembers, so both are
     * computed once per entry.
     */
    private record CanonicalEntry(RankingEntry entry, int kindByte, List<MemberInfo> members) {
    }

    /**
     * Compares every hashed field in turn, so the sort is a total order over what gets hashed,
     * even if two entries share an id.
     */
    private static int compareEntries(CanonicalEntry a, CanonicalEntry b) {
        int result = a.entry().id().compareTo(b.entry().id());
        if (result != 0) return result;
        result = Integer.compare(a.kindByte(), b.kindByte());
        if (result != 0) return result;
        result = a.entry().name().compareTo(b.entry().name());
        if (result != 0) return result;
        result = Integer.compare(a.entry().color(), b.entry().color());
        if (result != 0) return result;
        result = Long.compare(a.entry().completed(), b.entry().completed());
        if (result != 0) return result;
        return compareMemberLists(a.members(), b.members());
    }

    /**
     * Compares element by element, and a list that is a prefix of another sorts first.
     */
    private static int compareMemberLists(List<MemberInfo> a, List<MemberInfo> b) {
        int shared = Math.min(a.size(), b.size());
        for (int i = 0; i < shared; i++) {
            int result = compareMembers(a.get(i), b.get(i));
            if (result != 0) return result;
        }
        return Integer.compare(a.size(), b.size());
    }

    private static int compareMembers(MemberInfo a, MemberInfo b) {
        int result = a.id().compareTo(b.id());
        if (result != 0) return result;
        result = a.name().compareTo(b.name());
        if (result != 0) return result;
        return Boolean.compare(a.online(), b.online());
    }

    /**
     * Sorts a copy, leaving the entry's immutable member list untouched.
     */
    private static List<MemberInfo> sortedMembers(List<MemberInfo> members) {
        var sorted = new ArrayList<>(members);
        sorted.sort(DisplaySignature::compareMembers);
        return sorted;
    }
}
