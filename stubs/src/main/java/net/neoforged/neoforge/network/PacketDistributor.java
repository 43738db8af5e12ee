// Stand-in for NeoForge's PacketDistributor over one JVM, as in single-player: a payload is encoded with its
// registered codec, decoded on the other side and handed to its handler there.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the local player to the integrated server, where its server player is the sender. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer sender = server == null || minecraft.player == null
                ? null : server.getPlayerList().getPlayer(minecraft.player.getUUID());
        deliver(true, sender, server == null ? null : server::execute, payload, payloads);
    }

    /** To the client of {@code player}; dropped after encoding when that player has no client here. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        Player local = minecraft.player;
        boolean connected = local != null && minecraft.getSingleplayerServer() == player.server
                && local.getUUID().equals(player.getUUID());
        deliver(false, connected ? local : null, minecraft::execute, payload, payloads);
    }

    private static void deliver(boolean toServer, Player receiver, Executor side, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        deliver(toServer, receiver, side, payload);
        for (CustomPacketPayload more : payloads) {
            deliver(toServer, receiver, side, more);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(boolean toServer, Player receiver, Executor side, CustomPacketPayload payload) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.registration(payload.type());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("payload " + payload.type().id() + " is not registered for this direction");
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, payload);
        if (receiver == null) {
            return;
        }
        Object received = registration.codec().decode(buffer);
        // The handler runs at once on the sending thread, unlike NeoForge, which by default runs
        // it on the receiving side's main thread.
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                return CompletableFuture.runAsync(task, side);
            }
        });
    }
}
