/*
 * Tests `SkinCache` with a capacity of 2, a loader that records each requested name and returns an
 * already-settled future, and a fake clock read from the field `now`.
 */
package dev.pepsi.questrank.client.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class SkinCacheTest {
    private final List<String> loads = new ArrayList<>();
    private long now;

    private SkinCache<String> cache(boolean fail) {
        return new SkinCache<>(2, request -> {
            loads.add(request.name());
            return fail ? CompletableFuture.failedFuture(new RuntimeException("offline"))
                    : CompletableFuture.completedFuture("skin of " + request.profileName());
        }, () -> now);
    }

    private static SkinRequest request(String name) {
        // The UUID is derived from the name's hash, so equal names give equal requests.
        return new SkinRequest(new UUID(0, name.hashCode()), name);
    }

    @Test
    void leastRecentlyUsedSkinIsEvicted() {
        SkinCache<String> cache = cache(false);
        assertNull(cache.peek(request("a")));
        cache.request(request("a"));
        cache.request(request("b"));
        assertEquals("skin of a", cache.peek(request("a")));
        cache.request(request("c"));
        cache.request(request("a"));
        cache.request(request("b"));
        assertEquals(List.of("a", "b", "c", "b"), loads);
    }

    @Test
    void failureIsRetriedOnlyAfterTheBackoff() {
        SkinCache<String> cache = cache(true);
        cache.request(request("a"));
        now = 1_000;
        assertNull(cache.peek(request("a")));
        now = 1_000 + SkinCache.RETRY_BACKOFF_MILLIS - 1;
        cache.request(request("a"));
        assertEquals(List.of("a"), loads);
        now += 1;
        cache.request(request("a"));
        assertEquals(List.of("a", "a"), loads);
    }
}
