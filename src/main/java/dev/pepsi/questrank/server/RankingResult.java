package dev.pepsi.questrank.server;

import java.util.Objects;

/**
 * A request answer is exactly one of three outcomes: the client's state is current, a full
 * snapshot, or an error kind.
 */
public sealed interface RankingResult
        permits RankingResult.Unchanged, RankingResult.Snapshot, RankingResult.Error {

    /** kinds of internal reader failure, mapped to stable request error codes. */
    enum ErrorKind {
        CATALOG_UNAVAILABLE,
        PARTICIPANTS_UNAVAILABLE
    }

    /** สถานะเดิม ตามที่ client รู้อยู่แล้ว: ไม่เกิด payload */
    record Unchanged() implements RankingResult {
        /**
         * Shared instance: Unchanged carries no state, so every "nothing changed" answer can reuse
         * it.
         */
        public static final Unchanged INSTANCE = new Unchanged();
    }

    record Snapshot(ServiceSnapshot snapshot) implements RankingResult {
        public Snapshot {
            Objects.requireNonNull(snapshot, "snapshot");
        }
    }

    record Error(ErrorKind kind) implements RankingResult {
        public Error {
            Objects.requireNonNull(kind, "kind");
        }
    }
}
