// Stand-in for Mojang's com.mojang.util.UndashedUuid: converts UUIDs to/from 32 hex digits without dashes.
package com.mojang.util;

import java.util.UUID;

public final class UndashedUuid {
    private UndashedUuid() {}

    public static String toString(UUID uuid) {
        return String.format("%016x%016x", uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    /** Parses exactly 32 hex digits (either case); anything else throws IllegalArgumentException. */
    public static UUID fromString(String s) {
        if (s == null || !s.matches("[0-9a-fA-F]{32}")) throw new IllegalArgumentException("Invalid undashed UUID: " + s);
        return new UUID(Long.parseUnsignedLong(s.substring(0, 16), 16), Long.parseUnsignedLong(s.substring(16), 16));
    }
}
