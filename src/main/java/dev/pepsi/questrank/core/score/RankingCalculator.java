/*
 * Turns a frozen universe and a list of participants into a sorted Ranking. Each participant's
 * score is the number of its completed ids found in the universe. Every entry shares the universe
 * size as its total, and the entries are then ordered by RankingComparator.
 */
package dev.pepsi.questrank.core.score;

import dev.pepsi.questrank.core.catalog.ComputableUniverse;
import dev.pepsi.questrank.core.model.ParticipantData;
import dev.pepsi.questrank.core.model.Ranking;
import dev.pepsi.questrank.core.model.RankingEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public final class RankingCalculator {
    private RankingCalculator() {
    }

    public static Ranking compute(ComputableUniverse universe, List<ParticipantData> participants) {
        Objects.requireNonNull(universe, "universe");
        Objects.requireNonNull(participants, "participants");
        // One shared denominator. If the universe is empty, every entry gets total 0 and completed
        // 0.
        long total = universe.size();
        var seen = new HashSet<UUID>();
        var entries = new ArrayList<RankingEntry>(participants.size());
        for (var participant : participants) {
            Objects.requireNonNull(participant, "participant");
            // Participant ids must be unique; a repeated UUID throws before any ranking is
            // returned.
            if (!seen.add(participant.id()))
                throw new IllegalArgumentException("duplicate participant id: " + participant.id());
            // Only completions inside the universe are counted. Completions of excluded or
            // invisible quests are dropped, so completed can never exceed total. For example, {q1,
            // q9} against a universe {q1, q2} gives 1/2.
            long completed = participant.completedQuestIds().stream()
                    .filter(universe::contains)
                    .count();
            entries.add(new RankingEntry(
                    participant.id(),
                    participant.kind(),
                    participant.name(),
                    participant.color(),
                    completed,
                    total,
                    participant.members()));
        }
        // Sorting after all entries are built keeps the result independent of the input list
        // order, except where the comparator's final id tie-break already decides.
        entries.sort(RankingComparator.INSTANCE);
        return new Ranking(total, entries);
    }
}
