package dev.pepsi.questrank.net;

/** Injectable millisecond clock; {@link #MONOTONIC} is derived from {@link System#nanoTime()}. */
@FunctionalInterface
public interface TimeSource {
    /**
     * nanoTime counts from an arbitrary origin, so these values are good only for measuring
     * intervals, not as wall-clock time.
     */
    TimeSource MONOTONIC = () -> System.nanoTime() / 1_000_000L;

    long nowMillis();
}
