package dev.pepsi.questrank.client.net;

/**
 * Client correlation ids of replication requests. {@code 0L} means "no correlation", so the
 * sequence starts at 1 and monotonically increases. Once the id space is exhausted no more ids
 * are issued.
 */
public final class RequestIdGenerator {

    private final long max;
    /**
     * Starts at 1 because 0 is reserved for "no correlation".
     */
    private long next = 1L;
    private boolean exhausted;

    public RequestIdGenerator() {
        this(Long.MAX_VALUE);
    }

    /** {@code max} is the id limit inclusive; values ≥ 1. */
    RequestIdGenerator(long max) {
        if (max < 1L) {
            throw new IllegalArgumentException("max must be >= 1: " + max);
        }
        this.max = max;
    }

    public boolean isExhausted() {
        return exhausted;
    }

    /** Issues the next correlation id ≥ 1 or fails on exhaustion. */
    public long take() {
        if (exhausted) {
            throw new IllegalStateException("request id space exhausted");
        }
        long id = next;
        // The limit itself is still issued once; e.g. with max 2, take returns 1, then 2, then
        // throws.
        if (next >= max) {
            exhausted = true;
        } else {
            // Never incremented past max, so next cannot overflow even at Long.MAX_VALUE.
            next++;
        }
        return id;
    }
}
