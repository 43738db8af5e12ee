/*
 * Connects the sync service to the server's event bus and packet handlers. Incoming request and
 * subscribe payloads, and each post-tick event, first call ensureAttached, which looks up the
 * server's RankingService and builds or reuses one ServerSyncService bound to that server and
 * service. Static fields hold that binding until the bound server stops or a different server or
 * service appears. Outbound payloads come back through TRANSPORT, which looks the player up on the
 * bound server.
 */
package dev.pepsi.questrank.server.net;

import com.mojang.logging.LogUtils;

import dev.pepsi.questrank.net.RankingErrorPayload;
import dev.pepsi.questrank.net.RankingRequestPayload;
import dev.pepsi.questrank.net.RankingSnapshotPayload;
import dev.pepsi.questrank.net.RankingSubscribePayload;
import dev.pepsi.questrank.net.RankingUnchangedPayload;
import dev.pepsi.questrank.net.TimeSource;
import dev.pepsi.questrank.server.RankingService;
import dev.pepsi.questrank.server.ServerRankingHooks;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;

/**
 * Minimal NeoForge-event glue for the server sync service: registers the
 * tick, server-stopping and logout listeners, creates and wires
 * {@link ServerSyncService} lazily once the running {@link MinecraftServer}
 * has a concrete {@link RankingService} (via
 * {@link ServerRankingHooks#serviceFor}), ticks it once per server tick, and
 * drops subscriptions on logout. Static registration, no logic beyond wiring.
 */
public final class ServerSyncHooks {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final TimeSource TIME = TimeSource.MONOTONIC;

    /**
     * Guards register so a second call cannot add duplicate listeners, which would tick the
     * service twice per server tick.
     */
    private static boolean registered;
    /**
     * Together with boundRanking, identifies which server and service the current sync instance
     * was built for; both are compared by reference.
     */
    private static MinecraftServer boundServer;
    private static RankingService boundRanking;
    private static ServerSyncService sync;

    private ServerSyncHooks() {}

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        NeoForge.EVENT_BUS.addListener(ServerSyncHooks::onServerTick);
        NeoForge.EVENT_BUS.addListener(ServerSyncHooks::onServerStopping);
        NeoForge.EVENT_BUS.addListener(ServerSyncHooks::onPlayerLoggedOut);
    }

    public static void handleRequest(IPayloadContext context, RankingRequestPayload payload) {
        // Only server-side players are handled; any other sender is ignored.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // Returns null while the server has no RankingService yet, so early requests are dropped
        // rather than queued.
        ServerSyncService current = ensureAttached(player.server);
        if (current != null) {
            current.handleRequest(player.getUUID(), payload);
        }
    }

    public static void handleSubscribe(IPayloadContext context, RankingSubscribePayload payload) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        ServerSyncService current = ensureAttached(player.server);
        if (current != null) {
            current.handleSubscribe(player.getUUID(), payload);
        }
    }

    private static synchronized ServerSyncService ensureAttached(MinecraftServer server) {
        Optional<RankingService> service = ServerRankingHooks.serviceFor(server);
        if (!service.isPresent()) {
            return null;
        }
        // Fast path for the common case where the same server and the same service object are
        // still bound.
        if (sync != null && boundServer == server && boundRanking == service.get()) {
            return sync;
        }
        // A new server or a replaced RankingService detaches the old instance first, which resets
        // its listener and subscriber count on the old service, then builds a fresh one.
        ServerSyncService replacement = attachOrReplace(sync, boundServer, boundRanking, server, service.get());
        boundServer = server;
        boundRanking = service.get();
        sync = replacement;
        LOGGER.info("QuestRank server sync attached");
        return sync;
    }

    /**
     * Reads no static fields, so the reuse-or-replace decision depends only on its arguments.
     */
    static ServerSyncService attachOrReplace(ServerSyncService current, MinecraftServer currentServer,
            RankingService currentRanking, MinecraftServer server, RankingService ranking) {
        if (current != null && currentServer == server && currentRanking == ranking) {
            return current;
        }
        if (current != null) {
            current.detach();
        }
        return new ServerSyncService(ranking, TRANSPORT, TIME);
    }

    private static synchronized void onServerStopping(ServerStoppingEvent event) {
        // A stopping server that was never bound leaves the current binding intact.
        if (boundServer == event.getServer() && sync != null) {
            sync.detach();
            sync = null;
            // Clearing the binding lets the next server tick or packet attach a brand-new
            // instance.
            boundServer = null;
            boundRanking = null;
            LOGGER.info("QuestRank server sync detached");
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // Ticking also drives attachment, so the service is wired even before any player sends a
        // packet.
        ServerSyncService current = ensureAttached(event.getServer());
        if (current != null) {
            current.onTick();
        }
    }

    private static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ServerSyncService current = sync;
        // Only logouts from the bound server are forwarded; if nothing is attached there is no
        // state to drop.
        if (current != null && boundServer == player.server) {
            current.onPlayerLogout(player.getUUID());
        }
    }

    private static void sendTo(UUID playerId, CustomPacketPayload payload) {
        // Resolved at send time, so a payload for a player who has gone offline is silently
        // skipped.
        MinecraftServer server = boundServer;
        if (server == null) {
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Each of the three overloads routes to sendTo; they exist only to match the interface's typed
     * methods.
     */
    private static final SyncTransport TRANSPORT = new SyncTransport() {
        @Override
        public void send(UUID playerId, RankingSnapshotPayload payload) {
            sendTo(playerId, payload);
        }

        @Override
        public void send(UUID playerId, RankingUnchangedPayload payload) {
            sendTo(playerId, payload);
        }

        @Override
        public void send(UUID playerId, RankingErrorPayload payload) {
            sendTo(playerId, payload);
        }
    };
}
