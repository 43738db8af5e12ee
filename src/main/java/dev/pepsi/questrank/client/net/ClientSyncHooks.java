package dev.pepsi.questrank.client.net;

import com.mojang.logging.LogUtils;

import dev.pepsi.questrank.diagnostics.RankingDiagnostics;
import dev.pepsi.questrank.net.ClientReceiverHook;
import dev.pepsi.questrank.net.RankingErrorPayload;
import dev.pepsi.questrank.net.RankingRequestPayload;
import dev.pepsi.questrank.net.RankingSnapshotPayload;
import dev.pepsi.questrank.net.RankingSubscribePayload;
import dev.pepsi.questrank.net.RankingUnchangedPayload;
import dev.pepsi.questrank.net.TimeSource;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Client glue between the protocol classes, the {@link ClientRankingSession} replication state and
 * the NeoForge network API: sends requests and subscriptions to the server, feeds received
 * payloads into the session and drives it from client tick and login/logout events.
 */
public final class ClientSyncHooks {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Each send goes through PacketDistributor.sendToServer with no extra payloads.
     */
    private static final ClientTransport TRANSPORT = new ClientTransport() {
        @Override
        public void sendRequest(long requestId, Long knownEpoch, long knownRev) {
            PacketDistributor.sendToServer(RankingRequestPayload.of(requestId, knownEpoch, knownRev));
        }

        @Override
        public void sendSubscribe(boolean subscribed) {
            PacketDistributor.sendToServer(new RankingSubscribePayload(subscribed));
        }
    };

    /**
     * One session for the whole client lifetime; it is reset by login and logout events, not
     * recreated.
     */
    private static final ClientRankingSession SESSION =
            new ClientRankingSession(TRANSPORT, TimeSource.MONOTONIC);

    /**
     * Guarded by the synchronized register, so the receiver and listeners are installed once.
     */
    private static boolean registered;

    private ClientSyncHooks() {
    }

    /** Registers the payload receiver and the event listeners (idempotent). */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        // The receiver forwards straight into the session; the session expects a single client
        // thread, so delivery must happen on that thread.
        ClientReceiverHook.install(new ClientReceiverHook.Receiver() {
            @Override
            public void onSnapshot(RankingSnapshotPayload payload) {
                applyWithDiagnostics(SESSION, payload);
            }

            @Override
            public void onUnchanged(RankingUnchangedPayload payload) {
                SESSION.onUnchanged(payload);
            }

            @Override
            public void onError(RankingErrorPayload payload) {
                SESSION.onError(payload);
            }
        });
        NeoForge.EVENT_BUS.addListener(ClientSyncHooks::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientSyncHooks::onLoggingIn);
        NeoForge.EVENT_BUS.addListener(ClientSyncHooks::onLoggingOut);
        LOGGER.debug("QuestRank client sync hooks registered");
    }

    // --- intents from the UI: the screen only opens/closes/refreshes, the session owns the protocol ---

    public static void openRanking() {
        SESSION.open();
    }

    public static void closeRanking() {
        SESSION.close();
    }

    public static void refreshRanking() {
        SESSION.refresh();
    }

    /** An immutable session view for the screen; the screen never drives the state directly. */
    public static ClientSessionView rankingView() {
        return SESSION.view();
    }

    /** Feeds a snapshot into the session, reporting state and timing to the diagnostics when enabled. */
    static void applyWithDiagnostics(ClientRankingSession session, RankingSnapshotPayload payload) {
        // With diagnostics off, the snapshot is applied without building extra views or timing.
        if (!RankingDiagnostics.enabled()) {
            session.onSnapshot(payload);
            return;
        }
        // Views are taken before and after so diagnostics can report how epoch and rev moved.
        ClientSessionView before = session.view();
        long start = System.nanoTime();
        ClientRankingSession.SnapshotOutcome outcome = session.onSnapshot(payload);
        ClientSessionView after = session.view();
        // Elapsed is measured after the second view() call, so the timing includes building that
        // view.
        long elapsed = System.nanoTime() - start;
        RankingDiagnostics.clientReceived(payload,
                before.knownEpoch(), before.knownRev(),
                after.knownEpoch(), after.knownRev(),
                after.sessionValid(), outcome.name(), elapsed);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        SESSION.onTick();
    }

    /** New connection: a new session that has to be confirmed by the server. */
    private static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        SESSION.onConnect();
    }

    /** Disconnect: pending requests are dropped and the session is invalidated. */
    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        SESSION.onDisconnect();
    }
}
