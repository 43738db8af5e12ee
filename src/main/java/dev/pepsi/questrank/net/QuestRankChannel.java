/*
 * Holds the protocol version, the five payload identifiers under the questrank namespace, and the
 * size caps that snapshot building and decoding enforce, plus a truncate helper that shortens
 * strings to those caps without splitting a surrogate pair.
 */
package dev.pepsi.questrank.net;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** Stable payload identifiers and abuse-bounding protocol constants. */
public final class QuestRankChannel {
    public static final String VERSION = "1";

    public static final ResourceLocation REQUEST_ID = id("rank_request");
    public static final ResourceLocation SUBSCRIBE_ID = id("rank_subscribe");
    public static final ResourceLocation SNAPSHOT_ID = id("rank_snapshot");
    public static final ResourceLocation UNCHANGED_ID = id("rank_unchanged");
    public static final ResourceLocation ERROR_ID = id("rank_error");

    public static final int MAX_PARTICIPANTS = 512;
    public static final int MAX_MEMBERS = 12;
    public static final int MAX_PARTICIPANT_NAME = 64;
    public static final int MAX_MEMBER_NAME = 16;

    private QuestRankChannel() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("questrank", path);
    }

    /**
     * Cuts value to at most maxUnits UTF-16 chars, stepping back one if the cut would land between
     * a high and a low surrogate; for "ab" followed by a two-char surrogate pair (length 4) and
     * maxUnits 3, the result is "ab", not "ab" plus a lone high surrogate.
     */
    public static String truncate(String value, int maxUnits) {
        Objects.requireNonNull(value, "value");
        if (maxUnits < 0) {
            throw new IllegalArgumentException("maxUnits must be >= 0: " + maxUnits);
        }
        if (value.length() <= maxUnits) {
            return value;
        }
        int end = maxUnits;
        if (end > 0
                && Character.isHighSurrogate(value.charAt(end - 1))
                && end < value.length()
                && Character.isLowSurrogate(value.charAt(end))) {
            end--;
        }
        return value.substring(0, end);
    }
}
