/*
 * Raw per-participant input to RankingCalculator. It holds the completed quest ids, which may
 * include quests outside the universe, plus display fields and members. All of these are copied
 * immutably.
 */
package dev.pepsi.questrank.core.model;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public record ParticipantData(
        UUID id, ParticipantKind kind, String name, int color, Set<Long> completedQuestIds, List<MemberInfo> members) {
    public ParticipantData {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(name, "name");
        // Being a set, each completed quest is counted at most once.
        completedQuestIds = Set.copyOf(Objects.requireNonNull(completedQuestIds, "completedQuestIds"));
        members = List.copyOf(Objects.requireNonNull(members, "members"));
    }
}
