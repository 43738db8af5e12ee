package dev.pepsi.questrank.client.ui;

/**
 * Pure state machine for the "modal actually painted this ranking" telemetry.
 * A snapshot is marked pending when the model is built and claimed on the next painted frame.
 * claimFirstPaint binds no epoch; claimIfCurrent only claims the pending snapshot when it
 * matches the given epoch and rev.
 */
public final class FirstPaintTracker {
    /** An opaque pairing of one build's epoch and rev; equality is the only thing callers need. */
    public record SnapshotKey(long epoch, long rev) {}

    private SnapshotKey pending;
    private SnapshotKey lastLogged;

    /**
     * A rebuild with the same epoch and rev as the last claimed snapshot disarms instead of
     * arming, so each snapshot is claimed at most once.
     */
    public void onModelBuilt(long epoch, long rev) {
        SnapshotKey snapshot = new SnapshotKey(epoch, rev);
        if (snapshot.equals(lastLogged)) {
            /* An identical rebuild of an already logged snapshot does not arm a second paint metric. */
            pending = null;
        } else {
            pending = snapshot;
        }
    }

    /** Cancel an armed snapshot without touching dedup state. */
    public void clearPending() {
        pending = null;
    }

    public boolean hasPending() {
        return pending != null;
    }

    /** Claim the pending snapshot, or null if none is armed. */
    public SnapshotKey claimFirstPaint() {
        // Records the claimed key so an identical later rebuild will not rearm.
        if (pending == null) return null;
        SnapshotKey snapshot = pending;
        pending = null;
        lastLogged = snapshot;
        return snapshot;
    }

    /**
     * Any pending snapshot is consumed even on mismatch, so a stale build cannot be claimed by a
     * later frame.
     */
    public SnapshotKey claimIfCurrent(long epoch, long rev) {
        if (pending == null) return null;
        SnapshotKey snapshot = pending;
        pending = null;
        /* A stale snapshot is dropped without updating the dedup state. */
        if (!snapshot.equals(new SnapshotKey(epoch, rev))) return null;
        lastLogged = snapshot;
        return snapshot;
    }
}
