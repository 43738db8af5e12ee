/*
 * Registers the two client-to-server and three server-to-client payloads with NeoForge. Each
 * handler defers its work through context.enqueueWork, so requests reach ServerSyncHooks and
 * snapshots, unchanged replies and errors reach ClientReceiverHook as queued tasks rather than
 * inside the handler callback itself.
 */
package dev.pepsi.questrank.net;

import dev.pepsi.questrank.diagnostics.RankingDiagnostics;
import dev.pepsi.questrank.server.net.ServerSyncHooks;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class QuestRankNetworking {
    private QuestRankNetworking() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // register must be called with the payload registration event, and all five registrations
        // share this one registrar created with QuestRankChannel.VERSION.
        PayloadRegistrar registrar = event.registrar(QuestRankChannel.VERSION);
        registrar.playToServer(
                RankingRequestPayload.TYPE,
                RankingRequestPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> ServerSyncHooks.handleRequest(context, payload))
        );
        registrar.playToServer(
                RankingSubscribePayload.TYPE,
                RankingSubscribePayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> ServerSyncHooks.handleSubscribe(context, payload))
        );
        // The snapshot is the only payload whose codec is wrapped by RankingDiagnostics before
        // registration; the other four register their own CODEC directly.
        registrar.playToClient(
                RankingSnapshotPayload.TYPE,
                RankingDiagnostics.measuredSnapshotCodec(RankingSnapshotPayload.CODEC),
                (payload, context) -> context.enqueueWork(() -> ClientReceiverHook.receiveSnapshot(payload))
        );
        registrar.playToClient(
                RankingUnchangedPayload.TYPE,
                RankingUnchangedPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientReceiverHook.receiveUnchanged(payload))
        );
        registrar.playToClient(
                RankingErrorPayload.TYPE,
                RankingErrorPayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientReceiverHook.receiveError(payload))
        );
    }
}
