/*
 * Tests RankingSnapshotPayload's codec. A small snapshot must survive encode and decode unchanged.
 * A large one must be cut to QuestRankChannel's caps while keeping its full counts and truncation
 * flags. Hand-written buffers whose sizes break those rules must make decode throw
 * DecoderException. The file also tests QuestRankChannel.truncate at a surrogate pair.
 */
package dev.pepsi.questrank.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pepsi.questrank.core.model.MemberInfo;
import dev.pepsi.questrank.core.model.ParticipantKind;
import dev.pepsi.questrank.core.model.Ranking;
import dev.pepsi.questrank.core.model.RankingEntry;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class RankingSnapshotPayloadTest {
    /**
     * Ids come from the index and the member number. Kind is PARTY for more than one member, and
     * even-numbered members are flagged true.
     */
    private static RankingEntry entry(int index, int members, String name) {
        List<MemberInfo> memberList = new ArrayList<>();
        for (int m = 0; m < members; m++) memberList.add(new MemberInfo(new UUID(index, m), "member" + m, m % 2 == 0));
        return new RankingEntry(new UUID(0, index), members > 1 ? ParticipantKind.PARTY : ParticipantKind.PLAYER,
                name, 0x3FA7D6, 2, 5, memberList);
    }

    /**
     * Encodes into a fresh growable buffer and decodes from the same one, whose reader index is
     * still at the start.
     */
    private static RankingSnapshotPayload roundTrip(RankingSnapshotPayload payload) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        RankingSnapshotPayload.CODEC.encode(buffer, payload);
        return RankingSnapshotPayload.CODEC.decode(buffer);
    }

    @Test
    void snapshotRoundTripsAndIsCutAtTheCapsWithFullCounts() {
        RankingSnapshotPayload small = RankingSnapshotPayload.of(4, -9, 3, 2,
                new Ranking(5, List.of(entry(1, 3, "Builders"), entry(2, 1, "Kai"))));
        assertEquals(small, roundTrip(small));

        List<RankingEntry> many = new ArrayList<>();
        // One oversized entry, with 20 members and a 100-character name, comes first. Then 599
        // one-member entries follow, 600 in all.
        many.add(entry(0, 20, "x".repeat(100)));
        for (int i = 1; i < 600; i++) many.add(entry(i, 1, "p" + i));
        RankingSnapshotPayload cut = roundTrip(RankingSnapshotPayload.of(0, 1, 1, 1, new Ranking(5, many)));
        // The lists are cut to the caps, but the counts keep the true totals of 600 participants
        // and 20 members, and the truncation flags are set.
        assertEquals(QuestRankChannel.MAX_PARTICIPANTS, cut.entries().size());
        assertEquals(600, cut.participantCount());
        assertTrue(cut.participantsTruncated());
        RankingSnapshotPayload.Entry first = cut.entries().get(0);
        assertEquals(QuestRankChannel.MAX_MEMBERS, first.members().size());
        assertEquals(20, first.memberCount());
        assertTrue(first.membersTruncated());
        assertEquals(QuestRankChannel.MAX_PARTICIPANT_NAME, first.name().length());
    }

    @Test
    void decoderRejectsForgedSizes() {
        assertForged(buf -> header(buf, 600, QuestRankChannel.MAX_PARTICIPANTS + 1));
        // The entry list here is larger than the participant count. Nothing follows the size in
        // the buffer, so decode must reject the size before reading any entry; reading would hit
        // the buffer's end rather than raise DecoderException.
        assertForged(buf -> header(buf, 1, 2));
        assertForged(buf -> member(header(buf, 1, 1), 20, QuestRankChannel.MAX_MEMBERS + 1));
        assertForged(buf -> member(header(buf, 1, 1), 1, 2));
        // The name is written with a 65-character limit, so the write succeeds, and decoding must
        // still refuse a name this long.
        assertForged(buf -> {
            header(buf, 1, 1).writeLong(0).writeLong(1).writeByte(1);
            buf.writeUtf("n".repeat(65), 65);
        });
    }

    private static void assertForged(Consumer<FriendlyByteBuf> writer) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        writer.accept(buffer);
        assertThrows(DecoderException.class, () -> RankingSnapshotPayload.CODEC.decode(buffer));
    }

    /**
     * Writes a header: five varlongs, the participant count, a false boolean and the entry list
     * size, with no entries after it.
     */
    private static FriendlyByteBuf header(FriendlyByteBuf buf, int participantCount, int entryCount) {
        buf.writeVarLong(1).writeVarLong(1).writeVarLong(1).writeVarLong(1).writeVarLong(5).writeVarInt(participantCount);
        buf.writeBoolean(false);
        return buf.writeVarInt(entryCount);
    }

    /**
     * Writes the start of one entry up to its member list size, with no members after it.
     */
    private static FriendlyByteBuf member(FriendlyByteBuf buf, int memberCount, int listSize) {
        buf.writeLong(0).writeLong(1).writeByte(0);
        buf.writeUtf("Builders", 64).writeVarInt(0).writeVarLong(1).writeVarInt(memberCount);
        buf.writeBoolean(true);
        return buf.writeVarInt(listSize);
    }

    @Test
    void truncateNeverSplitsASurrogatePair() {
        // Sixty-three letters and one surrogate pair make 65 chars, so a limit of 64 falls between
        // the pair's halves; truncate drops the whole pair.
        String name = "a".repeat(63) + "\uD83D\uDE00";
        assertEquals("a".repeat(63), QuestRankChannel.truncate(name, 64));
        assertEquals(name, QuestRankChannel.truncate(name, 65));
        assertEquals("ab", QuestRankChannel.truncate("abc", 2));
    }
}
