// Stand-in for NeoForge's PacketDistributor: a payload goes through its STREAM_CODEC into bytes and back, then to the other side's handler, inside one JVM.
package net.neoforged.neoforge.network;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import com.mojang.logging.LogUtils;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

public final class PacketDistributor {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Work that client-side handlers enqueued, run on the client's next tick. */
    private static final Queue<Runnable> CLIENT_WORK = new ConcurrentLinkedQueue<>();
    /** The server player that the local client plays as; null while no client is connected. */
    private static volatile ServerPlayer connected;

    private PacketDistributor() {}

    /** The host's start: the local client joins the integrated server as this player (null disconnects). */
    public static void connect(ServerPlayer player) {
        connected = player;
    }

    /** Encodes the payload for the player; the local client, when it plays as that player, handles it. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = transfer(payload, false);
        if (player == null || player != connected) return; // no client behind this player
        Minecraft client = Minecraft.getInstance();
        handle(received, false, new Context(client == null ? null : client.player, CLIENT_WORK::add));
    }

    /** From the local client to the integrated server, handled there with the client's server player as sender. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = connected;
        if (sender == null) throw new IllegalStateException("The client is not connected to a server");
        CustomPacketPayload received = transfer(payload, true);
        handle(received, true, new Context(sender, sender.server::execute));
    }

    /** Runs the work client handlers enqueued since the last client tick. */
    public static void runClientWork() {
        runAll(CLIENT_WORK);
    }

    /** Runs and removes every queued task; a failing task is logged and the rest still run. */
    public static void runAll(Queue<Runnable> work) {
        for (int n = work.size(); n > 0; n--) {
            Runnable task = work.poll();
            if (task == null) break;
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task", e);
            }
        }
    }

    /** Writes the payload with its registered codec into a fresh buffer and reads it back as the other side would. */
    private static <T extends CustomPacketPayload> T transfer(T payload, boolean toServer) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        PayloadRegistrar.Registration<T> registration = PayloadRegistrar.find(type, toServer);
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

    private static <T extends CustomPacketPayload> void handle(T payload, boolean toServer, IPayloadContext context) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        PayloadRegistrar.find(type, toServer).handler().handle(payload, context);
    }

    private record Context(Player player, Consumer<Runnable> queue) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable work) {
            queue.accept(work);
        }
    }
}
