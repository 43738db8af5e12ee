package dev.pepsi.questrank.net;

import java.util.Objects;

/**
 * Registration point for the client-side receiver.
 *
 * <p>Payloads are handed to the installed receiver on the game thread; nothing is delivered until
 * a receiver has been installed.</p>
 */
public final class ClientReceiverHook {
    /**
     * Volatile so a receiver installed on one thread is seen by network handlers that read it from
     * another.
     */
    private static volatile Receiver receiver;

    private ClientReceiverHook() {}

    /**
     * Replaces any earlier receiver; null is rejected so delivery cannot be silently turned off.
     */
    public static void install(Receiver newReceiver) {
        receiver = Objects.requireNonNull(newReceiver, "newReceiver");
    }

    public static void receiveSnapshot(RankingSnapshotPayload payload) {
        // Read the field once into a local so a concurrent install cannot swap the receiver
        // between the null check and the call; payloads arriving before install are dropped.
        Receiver current = receiver;
        if (current != null) {
            current.onSnapshot(payload);
        }
    }

    public static void receiveUnchanged(RankingUnchangedPayload payload) {
        Receiver current = receiver;
        if (current != null) {
            current.onUnchanged(payload);
        }
    }

    public static void receiveError(RankingErrorPayload payload) {
        Receiver current = receiver;
        if (current != null) {
            current.onError(payload);
        }
    }

    public interface Receiver {
        void onSnapshot(RankingSnapshotPayload payload);
        void onUnchanged(RankingUnchangedPayload payload);
        void onError(RankingErrorPayload payload);
    }
}
