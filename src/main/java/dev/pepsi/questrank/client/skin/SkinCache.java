package dev.pepsi.questrank.client.skin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.LongSupplier;

/**
 * Bounded LRU cache for skin lookups that may complete far later than UI requests.
 *
 * <p>The cache is thread-safe and contains no Minecraft dependency: callers supply
 * the loader that produces either Minecraft skins or pure test values. Failures are cached for a
 * short bounded backoff so decorative skin loading cannot retry-spin during UI rendering.</p>
 */
public final class SkinCache<T> {
    public static final int DEFAULT_CAPACITY = 128;
    public static final long RETRY_BACKOFF_MILLIS = 5_000L;

    private final int capacity;
    private final Function<SkinRequest, CompletableFuture<T>> loader;
    private final LongSupplier clock;
    private final Map<SkinRequest, Entry<T>> cache;

    public SkinCache(int capacity, Function<SkinRequest, CompletableFuture<T>> loader) {
        this(capacity, loader, System::currentTimeMillis);
    }

    SkinCache(int capacity, Function<SkinRequest, CompletableFuture<T>> loader, LongSupplier clock) {
        if (capacity < 1) throw new IllegalArgumentException("capacity must be >= 1: " + capacity);
        this.capacity = capacity;
        this.loader = Objects.requireNonNull(loader, "loader");
        this.clock = Objects.requireNonNull(clock, "clock");
        // Access-order LinkedHashMap: get and put move an entry to the tail, so the eldest entry
        // is the least recently used and is evicted once size exceeds capacity.
        this.cache = new LinkedHashMap<>(capacity, 0.75F, true) {
            @Override protected boolean removeEldestEntry(Map.Entry<SkinRequest, SkinCache.Entry<T>> eldest) {
                return size() > SkinCache.this.capacity;
            }
        };
    }

    /** Returns a completed value or null without starting or retrying a load. */
    public synchronized T peek(SkinRequest request) {
        Entry<T> entry = cache.get(request);
        if (entry == null) return null;
        // Peeking at a failure starts the cooldown but never reloads, so render loops that only
        // peek cannot cause reloads.
        if (entry.future.isCompletedExceptionally()) {
            scheduleRetry(entry);
            return null;
        }
        // getNow is only reached once the future is done and not exceptional, so it returns the
        // loaded value and never the null default; a cancelled future is reported as exceptional
        // and is handled above.
        return entry.future.isDone() ? entry.future.getNow(null) : null;
    }

    /**
     * Starts a load for an unknown request. A failed value is retained for
     * {@link #RETRY_BACKOFF_MILLIS}; after that cooldown a later call retries the load.
     */
    public synchronized CompletableFuture<T> request(SkinRequest request) {
        long now = clock.getAsLong();
        Entry<T> entry = cache.get(request);
        if (entry == null) {
            entry = new Entry<>(load(request));
            cache.put(request, entry);
            return entry.future;
        }
        // Pending or successful futures are shared, so repeated calls never start a second load
        // for the same request.
        if (!entry.future.isCompletedExceptionally()) return entry.future;
        // The first call that sees a failure only starts the backoff clock; the reload happens on
        // a later call once the cooldown has passed.
        if (!entry.retryPending) {
            entry.retryPending = true;
            entry.retryAfterMillis = now + RETRY_BACKOFF_MILLIS;
            return entry.future;
        }
        // Example: a failure first seen at 1000 ms is retried by the first call at 6000 ms or
        // later.
        if (now < entry.retryAfterMillis) return entry.future;

        // Replacing the entry clears retryPending, so a new failure gets its own fresh backoff.
        entry = new Entry<>(load(request));
        cache.put(request, entry);
        return entry.future;
    }

    public synchronized int size() { return cache.size(); }
    public int capacity() { return capacity; }
    public synchronized void clear() { cache.clear(); }

    /**
     * Runs under the caller's lock; the first observer of a failure fixes the retry time, and
     * later observers leave it unchanged.
     */
    private void scheduleRetry(Entry<T> entry) {
        if (entry.retryPending) return;
        entry.retryPending = true;
        entry.retryAfterMillis = clock.getAsLong() + RETRY_BACKOFF_MILLIS;
    }

    /**
     * A null from the loader becomes a failed future, so every entry holds a future and null
     * results get the same backoff as failures.
     */
    private CompletableFuture<T> load(SkinRequest request) {
        CompletableFuture<T> future = loader.apply(request);
        if (future != null) return future;
        return CompletableFuture.failedFuture(new NullPointerException("skin loader returned null"));
    }

    private static final class Entry<T> {
        private final CompletableFuture<T> future;
        private boolean retryPending;
        private long retryAfterMillis;

        private Entry(CompletableFuture<T> future) {
            this.future = Objects.requireNonNull(future, "future");
        }
    }
}
