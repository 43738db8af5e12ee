/*
 * Builds a capped copy of a Ranking and encodes it field by field. of() copies at most
 * MAX_PARTICIPANTS entries and MAX_MEMBERS members per entry, truncating names to their caps,
 * while recording the full counts and whether anything was dropped. encode writes the header and
 * then each entry with its members; decode reads them in the same order and rejects list sizes
 * above the caps or above the declared counts. The canonical constructors store unmodifiable
 * copies of their lists.
 */
package dev.pepsi.questrank.net;

import dev.pepsi.questrank.core.model.MemberInfo;
import dev.pepsi.questrank.core.model.Ranking;
import dev.pepsi.questrank.core.model.RankingEntry;
import dev.pepsi.questrank.core.signature.DisplaySignature;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Absolute resulting snapshot. Retained entries and members are copied only up to the fixed protocol
 * caps; the explicit population counts and truncation flags preserve diagnostic truth.
 */
public record RankingSnapshotPayload(
        long requestId,
        long epoch,
        long rev,
        long catalogRevision,
        long total,
        int participantCount,
        boolean participantsTruncated,
        List<Entry> entries
) implements CustomPacketPayload {

    public static final Type<RankingSnapshotPayload> TYPE =
            new Type<>(QuestRankChannel.SNAPSHOT_ID);

    public static final StreamCodec<FriendlyByteBuf, RankingSnapshotPayload> CODEC =
            StreamCodec.of(
                    RankingSnapshotPayload::encode,
                    RankingSnapshotPayload::decode
            );

    /**
     * Replaces the given list with an immutable copy, so a null list throws and later changes to
     * the caller's list do not show through.
     */
    public RankingSnapshotPayload {
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
    }

    /**
     * memberCount is the entry's full member total and may exceed members.size(), with
     * membersTruncated recording that gap; kind travels on the wire as a single byte.
     */
    public record Entry(
            UUID id,
            int kind,
            String name,
            int color,
            long completed,
            int memberCount,
            boolean membersTruncated,
            List<Member> members
    ) {
        public Entry {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(name, "name");
            members = List.copyOf(Objects.requireNonNull(members, "members"));
        }
    }

    /**
     * Names are sent as given up to MAX_MEMBER_NAME chars; id and name must be non-null.
     */
    public record Member(UUID id, String name, boolean online) {
        public Member {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(name, "name");
        }
    }

    /**
     * Walks the ranking in its own order and keeps the first entries: with 600 entries, 512 are
     * sent, participantCount is 600 and participantsTruncated is true.
     */
    public static RankingSnapshotPayload of(
            long requestId,
            long epoch,
            long rev,
            long catalogRevision,
            Ranking ranking
    ) {
        Objects.requireNonNull(ranking, "ranking");
        List<RankingEntry> source = ranking.entries();
        int sentCount = Math.min(source.size(), QuestRankChannel.MAX_PARTICIPANTS);
        List<Entry> entries = new ArrayList<>(sentCount);
        for (int i = 0; i < sentCount; i++) {
            RankingEntry entry = source.get(i);
            List<MemberInfo> memberSource = entry.members();
            // Same cap per entry: an entry with 20 members sends its first 12, with memberCount 20
            // and membersTruncated true.
            int sentMembers = Math.min(memberSource.size(), QuestRankChannel.MAX_MEMBERS);
            List<Member> members = new ArrayList<>(sentMembers);
            for (int m = 0; m < sentMembers; m++) {
                MemberInfo member = memberSource.get(m);
                members.add(new Member(
                        member.id(),
                        QuestRankChannel.truncate(member.name(), QuestRankChannel.MAX_MEMBER_NAME),
                        member.online()
                ));
            }
            entries.add(new Entry(
                    entry.id(),
                    DisplaySignature.kindByte(entry.kind()),
                    QuestRankChannel.truncate(entry.name(), QuestRankChannel.MAX_PARTICIPANT_NAME),
                    entry.color(),
                    entry.completed(),
                    memberSource.size(),
                    memberSource.size() > sentMembers,
                    List.copyOf(members)
            ));
        }
        // total comes straight from ranking.total() and is independent of how many entries were
        // sent.
        return new RankingSnapshotPayload(
                requestId,
                epoch,
                rev,
                catalogRevision,
                ranking.total(),
                source.size(),
                source.size() > sentCount,
                List.copyOf(entries)
        );
    }

    /**
     * Field order here is the wire format and must match decode step for step; adding or
     * reordering a field on one side only misreads every byte after it.
     */
    private static void encode(FriendlyByteBuf buf, RankingSnapshotPayload payload) {
        buf.writeVarLong(payload.requestId());
        buf.writeVarLong(payload.epoch());
        buf.writeVarLong(payload.rev());
        buf.writeVarLong(payload.catalogRevision());
        buf.writeVarLong(payload.total());
        buf.writeVarInt(payload.participantCount());
        buf.writeBoolean(payload.participantsTruncated());
        buf.writeVarInt(payload.entries().size());
        for (Entry entry : payload.entries()) {
            UUIDUtil.STREAM_CODEC.encode(buf, entry.id());
            // writeByte keeps only the low 8 bits and decode reads the byte back unsigned, so kind
            // round-trips only within 0 to 255.
            buf.writeByte(entry.kind());
            // The maximum length given to writeUtf matches the one readUtf uses in decode; names
            // built by of() are already truncated to it.
            buf.writeUtf(entry.name(), QuestRankChannel.MAX_PARTICIPANT_NAME);
            buf.writeVarInt(entry.color());
            buf.writeVarLong(entry.completed());
            buf.writeVarInt(entry.memberCount());
            buf.writeBoolean(entry.membersTruncated());
            buf.writeVarInt(entry.members().size());
            for (Member member : entry.members()) {
                UUIDUtil.STREAM_CODEC.encode(buf, member.id());
                buf.writeUtf(member.name(), QuestRankChannel.MAX_MEMBER_NAME);
                buf.writeBoolean(member.online());
            }
        }
    }

    /**
     * Reads bytes sent by the peer, so each list size is checked against its cap before any
     * allocation and against its declared population; any violation throws DecoderException.
     */
    private static RankingSnapshotPayload decode(FriendlyByteBuf buf) {
        long requestId = buf.readVarLong();
        long epoch = buf.readVarLong();
        long rev = buf.readVarLong();
        long catalogRevision = buf.readVarLong();
        long total = buf.readVarLong();
        int participantCount = buf.readVarInt();
        boolean participantsTruncated = buf.readBoolean();
        int entryCount = buf.readVarInt();
        // Checking before new ArrayList keeps a huge or negative var-int from sizing the
        // allocation; 0 is allowed and yields an empty list.
        if (entryCount < 0 || entryCount > QuestRankChannel.MAX_PARTICIPANTS) {
            throw new DecoderException("invalid participant entries: " + entryCount);
        }
        // A snapshot cannot claim fewer participants than it sent, so participantCount 3 with 5
        // entries is rejected; participantsTruncated is not cross-checked against these numbers.
        if (participantCount < entryCount) {
            throw new DecoderException("participantCount "
                    + participantCount
                    + " < sent entries "
                    + entryCount);
        }
        List<Entry> entries = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; i++) {
            UUID id = UUIDUtil.STREAM_CODEC.decode(buf);
            int kind = buf.readUnsignedByte();
            String name = buf.readUtf(QuestRankChannel.MAX_PARTICIPANT_NAME);
            int color = buf.readVarInt();
            long completed = buf.readVarLong();
            int memberCount = buf.readVarInt();
            boolean membersTruncated = buf.readBoolean();
            int memberListSize = buf.readVarInt();
            // Member list sizes are bounded the same way, 0 to 12 per entry.
            if (memberListSize < 0 || memberListSize > QuestRankChannel.MAX_MEMBERS) {
                throw new DecoderException("invalid sent members: " + memberListSize);
            }
            // Mirrors the participant check at the member level.
            if (memberCount < memberListSize) {
                throw new DecoderException("memberCount "
                        + memberCount
                        + " < sent members "
                        + memberListSize);
            }
            List<Member> members = new ArrayList<>(memberListSize);
            for (int m = 0; m < memberListSize; m++) {
                UUID memberId = UUIDUtil.STREAM_CODEC.decode(buf);
                String memberName = buf.readUtf(QuestRankChannel.MAX_MEMBER_NAME);
                boolean online = buf.readBoolean();
                members.add(new Member(memberId, memberName, online));
            }
            entries.add(new Entry(
                    id,
                    kind,
                    name,
                    color,
                    completed,
                    memberCount,
                    membersTruncated,
                    List.copyOf(members)
            ));
        }
        return new RankingSnapshotPayload(
                requestId,
                epoch,
                rev,
                catalogRevision,
                total,
                participantCount,
                participantsTruncated,
                List.copyOf(entries)
        );
    }

    @Override
    public Type<RankingSnapshotPayload> type() {
        return TYPE;
    }
}
