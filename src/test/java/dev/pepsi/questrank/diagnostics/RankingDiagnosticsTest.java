/*
 * Tests `RankingDiagnostics`. The first test wraps the snapshot codec with an enable switch and a
 * line sink, round-trips a payload and reads the JSON lines produced. The second runs the harness,
 * captures standard error while it closes, and looks for the summary lines written when the server
 * stops.
 */
package dev.pepsi.questrank.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pepsi.questrank.ModHarness;
import dev.pepsi.questrank.net.RankingSnapshotPayload;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class RankingDiagnosticsTest {
    @Test
    void measuredCodecDelegatesAndReportsTheBytesOnlyWhenEnabled() {
        // Request id 0 makes this a push, so the correlation tag built from epoch 3 and revision 7
        // reads "push:3:7".
        RankingSnapshotPayload payload = new RankingSnapshotPayload(0, 3, 7, 1, 4, 1, false, List.of(
                new RankingSnapshotPayload.Entry(new UUID(1, 2), 1, "Kai", 0, 2, 1, false, List.of())));
        List<String> lines = new ArrayList<>();
        // A one-element array lets the supplier's lambda see the switch flipped later.
        boolean[] enabled = {true};
        StreamCodec<FriendlyByteBuf, RankingSnapshotPayload> measured =
                RankingDiagnostics.measuredSnapshotCodec(RankingSnapshotPayload.CODEC, () -> enabled[0], lines::add);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // A byte written and then read leaves the reader past it, so the readable count after
        // encoding is the payload's bytes alone.
        buffer.writeByte(9).readByte();
        measured.encode(buffer, payload);
        int bytes = buffer.readableBytes();
        // The wrapper must decode exactly what it encoded; the byte count is logged once for the
        // encode and once for the decode.
        assertEquals(payload, measured.decode(buffer));

        assertEquals(2, lines.size());
        assertTrue(lines.get(0).contains("\"event\":\"snapshot.encode\",\"side\":\"server\",\"corr\":\"push:3:7\""));
        assertTrue(lines.get(0).contains("\"payload_bytes\":" + bytes + ","));
        assertTrue(lines.get(1).contains("\"event\":\"snapshot.decode\""));
        assertTrue(lines.get(1).contains("\"payload_bytes\":" + bytes + ","));

        // When disabled, the codec still encodes and decodes but adds no lines.
        enabled[0] = false;
        measured.encode(buffer, payload);
        assertEquals(payload, measured.decode(buffer));
        assertEquals(2, lines.size());
    }

    @Test
    void summariesAreLoggedWhenTheServerStops() {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try (ModHarness world = new ModHarness().start()) {
            // The error stream is swapped only after the ticks, and try-with-resources closes the
            // harness before the `finally` block restores it. The capture therefore holds just
            // what closing wrote, including the tick count of 3.
            world.tick(3);
            System.setErr(new PrintStream(captured, true));
        } finally {
            System.setErr(err);
        }
        String log = captured.toString();
        assertTrue(log.contains("INFO QuestRankDiag - {\"schema\":1,\"event\":\"summary.ranking\""), log);
        assertTrue(log.contains("\"ticks\":3,"), log);
        assertTrue(log.contains("INFO QuestRankDiag - {\"schema\":1,\"event\":\"summary.sync\""), log);
    }
}
