// Stand-in for NeoForge's PacketDistributor: a payload goes through its STREAM_CODEC into bytes and back, then to the other side's handler, inside one JVM.
package net.neoforged.neoforge.network;

import java.util.function.Consumer;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** The server player that the local client plays as; null while no client is connected. */
    private static volatile ServerPlayer connected;

    private PacketDistributor() {}

    /** The host's start: the local client joins the integrated server as this player (null disconnects). */
    public static void connect(ServerPlayer player) {
        connected = player;
    }

    /** Encodes the payload for the player; the local client, when it plays as that player, handles it. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        send(payload, false, () -> {
            if (player == null || player != connected) return null; // no client behind this player
            Minecraft client = Minecraft.getInstance();
            return client == null ? null : new Context(client.player, client::execute);
        });
    }

    /** From the local client to the integrated server, handled there with the client's server player as sender. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = connected;
        if (sender == null) throw new IllegalStateException("The client is not connected to a server");
        send(payload, true, () -> new Context(sender, sender.server::execute));
    }

    /**
     * Finds the payload's registration for the direction, passes the payload through its codec, then hands
     * what came out to the handler with the receiver's context (none when nobody receives it).
     */
    private static <T extends CustomPacketPayload> void send(T payload, boolean toServer, Supplier<IPayloadContext> receiver) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        PayloadRegistrar.Registration<T> registration = PayloadRegistrar.find(type, toServer);
        T received = transfer(type, registration, payload);
        IPayloadContext context = receiver.get();
        if (context != null) registration.handler().handle(received, context);
    }

    /** Writes the payload with its registered codec into a fresh buffer and reads it back as the other side would. */
    private static <T extends CustomPacketPayload> T transfer(CustomPacketPayload.Type<T> type,
            PayloadRegistrar.Registration<T> registration, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            registration.codec().encode(buf, payload);
            T decoded = registration.codec().decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + type.id() + " left " + buf.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            buf.release();
        }
    }

    private record Context(Player player, Consumer<Runnable> queue) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable work) {
            queue.accept(work);
        }
    }
}
