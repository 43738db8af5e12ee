/*
 * Folds values into a running 64-bit FNV-1a hash one byte at a time. Each put method splits its
 * value into bytes, most significant first, and routes them through putByte, returning this so
 * calls chain. value() reads the hash without resetting it, so two hashes match only if the same
 * fields were put in the same order.
 */
package dev.pepsi.questrank.core.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** 64-bit FNV-1a. Bytes are appended in explicit big-endian order. */
public final class Fnv1a64 {
    private static final long OFFSET_BASIS = 0xcbf29ce484222325L;
    private static final long PRIME = 0x100000001b3L;
    private long hash = OFFSET_BASIS;

    public Fnv1a64 putByte(int value) {
        // Masking keeps only the low 8 bits, so a sign-extended byte or negative int adds just its
        // byte; for example, -1 folds in 0xFF.
        hash ^= (value & 0xFF);
        hash *= PRIME;
        return this;
    }

    public Fnv1a64 putBoolean(boolean value) {
        return putByte(value ? 1 : 0);
    }

    public Fnv1a64 putInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            putByte((value >>> shift) & 0xFF);
        }
        return this;
    }

    public Fnv1a64 putLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            putByte((int) (value >>> shift) & 0xFF);
        }
        return this;
    }

    public Fnv1a64 putUuid(UUID value) {
        putLong(value.getMostSignificantBits());
        putLong(value.getLeastSignificantBits());
        return this;
    }

    /** Length-prefixed (4-byte BE) UTF-8 bytes. */
    public Fnv1a64 putString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length prefix keeps ("ab","c") and ("a","bc") from hashing the same.
        putInt(bytes.length);
        for (byte b : bytes) {
            putByte(b & 0xFF);
        }
        return this;
    }

    public long value() {
        return hash;
    }
}
