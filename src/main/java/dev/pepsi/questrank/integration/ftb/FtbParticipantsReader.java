/*
 * Builds the ranked participant list from FTB Teams and FTB Quests on the server thread. Players
 * are resolved to their effective team, and server teams are dropped. The remaining teams are
 * deduplicated by id and each is turned into a ParticipantData holding its kind, name, color,
 * members with online flags, and completed quest ids. The quest list is gathered once and checked
 * against each team's quest data. It returns empty while either mod is not ready, and throws when
 * a team lacks a color.
 */
package dev.pepsi.questrank.integration.ftb;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.pepsi.questrank.core.model.MemberInfo;
import dev.pepsi.questrank.core.model.ParticipantData;
import dev.pepsi.questrank.core.model.ParticipantKind;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class FtbParticipantsReader {
    private FtbParticipantsReader() {
    }

    /**
     * Returns participant rows, {@code Optional.empty()} while FTB is unavailable or loading,
     * or throws on malformed required team/quest-file structural fields (fail closed).
     */
    public static Optional<List<ParticipantData>> read() {
        FTBTeamsAPI.API api = FTBTeamsAPI.api();
        // The manager must be loaded before getManager() and the thread check are used.
        if (!api.isManagerLoaded()) {
            return Optional.empty();
        }
        TeamManager manager = api.getManager();
        FtbThreading.requireServerThread(manager.getServer());

        Optional<ServerQuestFile> maybeFile = ServerQuestFile.getInstance();
        if (maybeFile.isEmpty()) {
            return Optional.empty();
        }
        ServerQuestFile file = maybeFile.get();
        if (file.isLoading()) {
            // Non-final state; nothing is read.
            return Optional.empty();
        }

        List<Quest> quests = new ArrayList<>();
        // Quests are collected once and reused for every team's completion check.
        file.forAllQuests(quests::add);

        // Effective team may differ from the personal one.
        Map<UUID, Team> effectiveTeams = new TreeMap<>();
        for (Map.Entry<UUID, ? extends Team> known : manager.getKnownPlayerTeams().entrySet()) {
            Team personal = Objects.requireNonNull(known.getValue(), "known player team");
            // A player with no effective team is ranked under the personal team.
            Team effective = manager.getTeamForPlayerID(known.getKey()).orElse(personal);
            if (effective.isServerTeam()) {
                // Server teams are not ranked.
                continue;
            }
            effectiveTeams.putIfAbsent(effective.getId(), effective);
        }

        List<ParticipantData> participants = new ArrayList<>(effectiveTeams.size());
        for (Team team : effectiveTeams.values()) {
            // A TreeSet sorts the member ids, so the member list order is deterministic.
            Set<UUID> memberIds = new TreeSet<>(team.getMembers());
            if (memberIds.isEmpty() && team.isPlayerTeam()) {
                // A player team without members stands for its own player.
                memberIds.add(team.getId());
            }
            // A team that is not a player team and has no members is left out.
            if (memberIds.isEmpty()) {
                continue;
            }
            participants.add(toParticipant(team, memberIds, quests, file, manager));
        }
        return Optional.of(List.copyOf(participants));
    }

    private static ParticipantData toParticipant(Team team, Set<UUID> memberIds, List<Quest> quests, ServerQuestFile file, TeamManager manager) {
        // Any team that is not a party, including a player team, is ranked as PLAYER.
        ParticipantKind kind = team.isPartyTeam() ? ParticipantKind.PARTY : ParticipantKind.PLAYER;

        Color4I color = team.getProperty(TeamProperties.COLOR);
        if (color == null) {
            // A missing color fails the whole read instead of skipping one team.
            throw new IllegalStateException("team " + team.getId() + " has no color property (structural anomaly)");
        }

        Set<UUID> onlineIds = new HashSet<>();
        // Online status comes from the team's online members, gathered into a set for the
        // per-member lookup.
        for (ServerPlayer player : team.getOnlineMembers()) {
            onlineIds.add(player.getUUID());
        }

        List<MemberInfo> members = new ArrayList<>(memberIds.size());
        for (UUID memberId : memberIds) {
            // Personal team display name; empty when the player has no personal team.
            String memberName = manager.getPlayerTeamForPlayerID(memberId)
                    .map(memberTeam -> memberTeam.getName().getString())
                    .orElse("");
            members.add(new MemberInfo(memberId, memberName, onlineIds.contains(memberId)));
        }

        return new ParticipantData(
                team.getId(),
                kind,
                team.getName().getString(),
                color.rgb(),
                completedQuestIds(file, team, quests),
                members);
    }

    private static Set<Long> completedQuestIds(ServerQuestFile file, Team team, List<Quest> quests) {
        TeamData teamData = file.getNullableTeamData(team.getId());
        if (teamData == null) {
            // No quest data for this team yet: nothing completed.
            return Set.of();
        }
        Set<Long> completed = new HashSet<>();
        for (Quest quest : quests) {
            // A quest counts if either check holds: it is marked completed now, or it has a
            // positive completion count.
            if (teamData.isCompleted(quest) || teamData.getCompletionCount(quest) > 0) {
                completed.add(quest.getId());
            }
        }
        return completed;
    }
}
