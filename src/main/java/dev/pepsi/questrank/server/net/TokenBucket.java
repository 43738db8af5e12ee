package dev.pepsi.questrank.server.net;

/**
 * Per-player direct-request budget: up to {@code capacity} immediate
 * requests, refilled at one token per {@code refillIntervalMillis}. This is a
 * flood budget — rank pushes to subscribed players are coalesced separately
 * (see {@link ServerSyncService}); this bucket only throttles how often a
 * player is allowed to *ask*.
 *
 * <p>Not thread-safe by itself: ownership is left to the caller rather than
 * imposing a lock here.
 */
public final class TokenBucket {

    private final int capacity;
    private final long refillIntervalMillis;
    private double tokens;
    private long lastRefillMillis;

    public TokenBucket(int capacity, long refillIntervalMillis, long nowMillis) {
        if (capacity < 1) {
            throw new IllegalArgumentException("capacity must be >= 1: " + capacity);
        }
        if (refillIntervalMillis < 1) {
            throw new IllegalArgumentException("refill interval must be >= 1 ms: " + refillIntervalMillis);
        }
        this.capacity = capacity;
        this.refillIntervalMillis = refillIntervalMillis;
        this.tokens = capacity;
        this.lastRefillMillis = nowMillis;
    }

    /**
     * Attempts to consume one token as of {@code nowMillis}.
     *
     * @return {@code true} if allowed; {@code false} otherwise
     */
    public boolean tryConsume(long nowMillis) {
        refill(nowMillis);
        if (tokens >= 1.0) {
            tokens -= 1.0;
            return true;
        }
        return false;
    }

    private void refill(long nowMillis) {
        // With a 1000 ms interval and 2500 ms elapsed, 2 tokens are added and the 500 ms remainder
        // carries over, because lastRefillMillis advances by 2000 ms and not to now.
        long elapsed = nowMillis - lastRefillMillis;
        // A clock reading earlier than the last refill gives a negative elapsed time, which adds
        // nothing here.
        if (elapsed < refillIntervalMillis) {
            return;
        }
        long intervals = elapsed / refillIntervalMillis;
        // Capped at capacity, so a long idle spell never allows more than capacity requests in a
        // burst.
        tokens = Math.min(capacity, tokens + intervals);
        lastRefillMillis += intervals * refillIntervalMillis;
    }
}
