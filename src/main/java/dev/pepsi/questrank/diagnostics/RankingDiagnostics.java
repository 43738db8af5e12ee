/*
 * Builds one-line JSON diagnostic events for the ranking pipeline and sends them to a single SLF4J
 * logger. The per-event methods return at once unless DEBUG is enabled, and each formats its
 * fields through json() and logs through debug(). The snapshot codec wrapper times each encode or
 * decode of its delegate and measures the buffer index movement. It then turns the payload into an
 * event through snapshotEvent(). Request and push events share one correlation scheme, so server
 * and client lines for the same snapshot can be joined. The summary builders only return strings,
 * and logSummary is what writes them.
 */
package dev.pepsi.questrank.diagnostics;

import dev.pepsi.questrank.net.RankingSnapshotPayload;

import java.util.Objects;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Diagnostics facade. Per-event JSON lines at DEBUG (no-op when disabled, no byte accounting);
 * summary lines are logged at INFO. Payload sizes are pre-compression body
 * bytes; 1 MiB enforcement is not demonstrated. */
public final class RankingDiagnostics {
    public static final String SIZE_LIMIT_NOTE =
        "payload_bytes_body_pre_compression;1MiB_enforcement_not_demonstrated_for_registered_payload";

    private static final Logger LOGGER = LoggerFactory.getLogger("QuestRankDiag");

    private RankingDiagnostics() {}

    public static boolean enabled() {
        // Every event method checks this first, so no strings are built when DEBUG is off.
        return LOGGER.isDebugEnabled();
    }

    /** Delegating codec measuring snapshot size and time at DEBUG; identity delegation when disabled. */
    public static StreamCodec<FriendlyByteBuf, RankingSnapshotPayload> measuredSnapshotCodec(
        StreamCodec<FriendlyByteBuf, RankingSnapshotPayload> delegate) {
        // Binds the enabled check and the sink to this class's logger; the package-private
        // overload lets a caller supply both.
        return measuredSnapshotCodec(delegate, RankingDiagnostics::enabled, RankingDiagnostics::debug);
    }

    /** Testable seam: the returned codec delegates verbatim; when {@code enabled} is false it emits
     * nothing to {@code sink}. */
    static StreamCodec<FriendlyByteBuf, RankingSnapshotPayload> measuredSnapshotCodec(
        StreamCodec<FriendlyByteBuf, RankingSnapshotPayload> delegate,
        BooleanSupplier enabled,
        Consumer<String> sink) {
        // Arguments are checked when the codec is built, so a null fails here rather than on the
        // first packet.
        Objects.requireNonNull(delegate, "delegate");
        Objects.requireNonNull(enabled, "enabled");
        Objects.requireNonNull(sink, "sink");
        return new StreamCodec<>() {
            @Override
            public RankingSnapshotPayload decode(FriendlyByteBuf buffer) {
                // The flag is read on every call, so changing the log level at runtime takes
                // effect without rebuilding the codec.
                if (!enabled.getAsBoolean()) {
                    return delegate.decode(buffer);
                }
                // Size is how far the reader index moves, so it counts only the bytes this
                // delegate consumed; moving from 10 to 410 logs 400.
                int before = buffer.readerIndex();
                long start = System.nanoTime();
                RankingSnapshotPayload value = delegate.decode(buffer);
                // The timing covers only the delegate call, not building or sinking the event
                // string.
                long elapsed = System.nanoTime() - start;
                int bytes = buffer.readerIndex() - before;
                // This is reached only after the delegate returns; if decoding throws, no event is
                // emitted and the exception propagates.
                sink.accept(snapshotEvent("snapshot.decode", value, bytes, elapsed));
                return value;
            }

            @Override
            public void encode(FriendlyByteBuf buffer, RankingSnapshotPayload value) {
                if (!enabled.getAsBoolean()) {
                    delegate.encode(buffer, value);
                    return;
                }
                // The byte count is the writer index advance, so it covers only what this encode
                // appended, even to a buffer that already held data.
                int before = buffer.writerIndex();
                long start = System.nanoTime();
                delegate.encode(buffer, value);
                long elapsed = System.nanoTime() - start;
                int bytes = buffer.writerIndex() - before;
                sink.accept(snapshotEvent("snapshot.encode", value, bytes, elapsed));
            }
        };
    }

    public static void requestPipeline(String result, long durationNs) {
        if (!enabled()) {
            return;
        }
        // The result is placed between quotes as given.
        debug(json("request.pipeline", "\"result\":\"" + result + "\",\"duration_ns\":" + durationNs));
    }

    public static void catalogValidate(
        boolean available, boolean changed, long catalogRevision,
        long readNs, long fingerprintNs, long universeNs) {
        if (!enabled()) {
            return;
        }
        debug(json("catalog.validate",
            "\"available\":" + available
                + ",\"changed\":" + changed
                + ",\"catalog_revision\":" + catalogRevision
                + ",\"read_ns\":" + readNs
                + ",\"fingerprint_ns\":" + fingerprintNs
                + ",\"universe_ns\":" + universeNs));
    }

    public static void rebuild(
        boolean success, int participants, long total, long rev, long catalogRevision,
        boolean published, long participantsReadNs, long scoreNs, long signatureNs, String cause) {
        if (!enabled()) {
            return;
        }
        debug(json("display.rebuild",
            "\"success\":" + success
                + ",\"participants\":" + participants
                + ",\"total\":" + total
                + ",\"rev\":" + rev
                + ",\"catalog_revision\":" + catalogRevision
                + ",\"published\":" + published
                + ",\"participants_read_ns\":" + participantsReadNs
                + ",\"score_ns\":" + scoreNs
                + ",\"signature_ns\":" + signatureNs
                + ",\"cause\":\"" + cause + "\""));
    }

    public static void directResponse(long requestId, long epoch, long rev, String kind, long durationNs) {
        if (!enabled()) {
            return;
        }
        // The corr field is "req:<id>", the same text correlation() yields for a nonzero id, so
        // this line joins with the client-side lines for that request.
        debug(json("response.direct",
            "\"corr\":\"req:" + requestId + "\""
                + ",\"request_id\":" + requestId
                + ",\"epoch\":" + epoch
                + ",\"rev\":" + rev
                + ",\"kind\":\"" + kind + "\""
                + ",\"duration_ns\":" + durationNs));
    }

    public static void push(UUID playerId, long epoch, long rev, int participants, long sendNs) {
        if (!enabled()) {
            return;
        }
        // The corr field is "push:<epoch>:<rev>", matching correlation() for request id 0, so a
        // push joins with the client events for the same snapshot.
        debug(json("push.sent",
            "\"corr\":\"push:" + epoch + ":" + rev + "\""
                + ",\"corr_kind\":\"push_identity\""
                + ",\"player\":\"" + playerId + "\""
                + ",\"epoch\":" + epoch
                + ",\"rev\":" + rev
                + ",\"participants\":" + participants
                + ",\"send_ns\":" + sendNs));
    }

    public static void clientReceived(
        RankingSnapshotPayload payload, Long beforeEpoch, long beforeRev, Long afterEpoch,
        long afterRev, boolean sessionValid, String outcome, long durationNs) {
        if (!enabled()) {
            return;
        }
        // Null known epochs are written as JSON null, and applied is true only when outcome equals
        // "APPLIED" exactly.
        debug(json("client.received",
            "\"corr\":\"" + correlation(payload.requestId(), payload.epoch(), payload.rev()) + "\""
                + ",\"corr_kind\":\"" + correlationKind(payload.requestId()) + "\""
                + ",\"request_id\":" + payload.requestId()
                + ",\"payload_epoch\":" + payload.epoch()
                + ",\"payload_rev\":" + payload.rev()
                + ",\"known_epoch_before\":" + (beforeEpoch == null ? "null" : beforeEpoch)
                + ",\"known_rev_before\":" + beforeRev
                + ",\"known_epoch_after\":" + (afterEpoch == null ? "null" : afterEpoch)
                + ",\"known_rev_after\":" + afterRev
                + ",\"outcome\":\"" + outcome + "\""
                + ",\"applied\":" + "APPLIED".equals(outcome)
                + ",\"session_valid\":" + sessionValid
                + ",\"duration_ns\":" + durationNs));
    }

    public static void uiModelBuilt(RankingSnapshotPayload payload, int rows, long durationNs) {
        if (!enabled()) {
            return;
        }
        debug(json("ui.model_build",
            "\"epoch\":" + payload.epoch()
                + ",\"rev\":" + payload.rev()
                + ",\"rows\":" + rows
                + ",\"duration_ns\":" + durationNs));
    }

    public static void uiFirstPaint(long epoch, long rev, int rows, int visibleRows, long durationNs) {
        if (!enabled()) {
            return;
        }
        debug(json("ui.first_paint",
            "\"epoch\":" + epoch
                + ",\"rev\":" + rev
                + ",\"rows\":" + rows
                + ",\"visible_rows\":" + visibleRows
                + ",\"duration_ns\":" + durationNs));
    }

    public static String rankingSummaryLine(
        long epoch, long ticks, long catalogCycles, long displayCycles, long rebuildAttempts,
        long rebuildSuccess, long rebuildPublished, long rev, long catalogRevision) {
        // Unlike the event methods, this builder has no enabled() check, so the line is built
        // whenever it is called, whatever the log level.
        return json("summary.ranking",
            "\"epoch\":" + epoch
                + ",\"ticks\":" + ticks
                + ",\"catalog_cycles\":" + catalogCycles
                + ",\"display_cycles\":" + displayCycles
                + ",\"rebuild_attempts\":" + rebuildAttempts
                + ",\"rebuild_success\":" + rebuildSuccess
                + ",\"rebuild_published\":" + rebuildPublished
                + ",\"rev\":" + rev
                + ",\"catalog_revision\":" + catalogRevision
                + ",\"size_limit_note\":\"" + SIZE_LIMIT_NOTE + "\"");
    }

    public static String syncSummaryLine(
        long epoch, long rev, long directSnapshots, long unchanged, long errors,
        long pushesSent, int subscribers) {
        return json("summary.sync",
            "\"epoch\":" + epoch
                + ",\"rev\":" + rev
                + ",\"direct_snapshots\":" + directSnapshots
                + ",\"unchanged\":" + unchanged
                + ",\"errors\":" + errors
                + ",\"pushes_sent\":" + pushesSent
                + ",\"send_semantics\":\"attempted\""
                + ",\"subscribers\":" + subscribers
                + ",\"size_limit_note\":\"" + SIZE_LIMIT_NOTE + "\"");
    }

    public static void logSummary(String line) {
        // Logs at INFO with no enabled() check, so summaries appear even when the DEBUG events are
        // off.
        LOGGER.info(line);
    }

    static String correlation(long requestId, long epoch, long rev) {
        // A request id of 0 marks a push: (42, 3, 7) gives "req:42", and (0, 3, 7) gives
        // "push:3:7".
        return requestId != 0L ? "req:" + requestId : "push:" + epoch + ":" + rev;
    }

    private static String correlationKind(long requestId) {
        return requestId != 0L ? "request" : "push_identity";
    }

    private static String snapshotEvent(
        String event, RankingSnapshotPayload payload, int bytes, long durationNs) {
        // A long sum avoids int overflow across many entries.
        long memberCountSum = 0L;
        int membersTruncated = 0;
        for (RankingSnapshotPayload.Entry entry : payload.entries()) {
            memberCountSum += entry.memberCount();
            if (entry.membersTruncated()) {
                membersTruncated++;
            }
        }
        return json(event,
            "\"side\":\"" + (event.endsWith(".encode") ? "server" : "client") + "\""
                + ",\"corr\":\"" + correlation(payload.requestId(), payload.epoch(), payload.rev()) + "\""
                + ",\"corr_kind\":\"" + correlationKind(payload.requestId()) + "\""
                + ",\"request_id\":" + payload.requestId()
                + ",\"epoch\":" + payload.epoch()
                + ",\"rev\":" + payload.rev()
                + ",\"catalog_revision\":" + payload.catalogRevision()
                + ",\"total\":" + payload.total()
                + ",\"participant_count\":" + payload.participantCount()
                + ",\"entries\":" + payload.entries().size()
                + ",\"participants_truncated\":" + payload.participantsTruncated()
                + ",\"member_count_sum\":" + memberCountSum
                + ",\"members_truncated_count\":" + membersTruncated
                + ",\"payload_bytes\":" + bytes
                + ",\"duration_ns\":" + durationNs);
    }

    private static String json(String event, String fields) {
        // Every line gets schema 1, the event name and a wall-clock timestamp. The fields must be
        // a comma-separated fragment with no leading or trailing comma, because commas are added
        // around it.
        return "{\"schema\":1,\"event\":\"" + event + "\"," + fields
            + ",\"t_wall_ms\":" + System.currentTimeMillis() + "}";
    }

    private static void debug(String line) {
        LOGGER.debug(line);
    }
}
