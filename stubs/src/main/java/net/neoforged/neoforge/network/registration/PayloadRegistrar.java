// Stand-in for NeoForge's PayloadRegistrar: keeps each payload type's codec and handler, per direction.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    /** One registered payload: its channel version, codec and handler. */
    public record Registration<T extends CustomPacketPayload>(
            String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new ConcurrentHashMap<>();

    /**
     * The version is only stored; NeoForge compares it with the other side's when connecting.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(TO_CLIENT, type, new Registration<>(version, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(TO_SERVER, type, new Registration<>(version, codec, handler));
        return this;
    }

    /**
     * Adds at any time, unlike NeoForge, which refuses registrations after network setup.
     */
    private static void add(Map<ResourceLocation, Registration<?>> map, CustomPacketPayload.Type<?> type, Registration<?> r) {
        if (map.putIfAbsent(type.id(), r) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    /** The registration of a payload type for the given direction; fails when nothing registered it. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> Registration<T> find(CustomPacketPayload.Type<T> type, boolean toServer) {
        Registration<?> r = (toServer ? TO_SERVER : TO_CLIENT).get(type.id());
        if (r == null) {
            throw new IllegalStateException("Payload " + type.id() + " is not registered to be sent to the "
                    + (toServer ? "server" : "client"));
        }
        return (Registration<T>) r;
    }
}
