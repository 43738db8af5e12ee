package dev.pepsi.questrank.integration.ftb;

import net.minecraft.server.MinecraftServer;

/** FTB state is owned by the server thread; the readers touch it only from there. */
final class FtbThreading {
    private FtbThreading() {
    }

    /** Throws when called off {@code server}'s own thread. */
    static void requireServerThread(MinecraftServer server) {
        // Any other thread fails here at once, before a value is read while the server thread may
        // be changing it.
        if (!server.isSameThread()) {
            throw new IllegalStateException("QuestRank: FTB data read off the server thread ("
                    + Thread.currentThread().getName() + ")");
        }
    }
}
