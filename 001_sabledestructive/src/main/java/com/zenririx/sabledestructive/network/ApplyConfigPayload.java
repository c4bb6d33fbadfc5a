package com.zenririx.sabledestructive.network;

import com.zenririx.sabledestructive.config.ConfigSnapshot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client to server: a config snapshot to apply. The server re-checks op permission
 * before applying it to the live config.
 */
public record ApplyConfigPayload(ConfigSnapshot snapshot) implements CustomPacketPayload {

    /**
     * Registry id for this packet. It must match on client and server, so renaming it breaks the
     * link between mismatched builds.
     */
    public static final Type<ApplyConfigPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sabledestructive", "apply_config"));

    /**
     * The wire form is exactly ConfigSnapshot's own write and read, so any change there changes
     * this packet and should also bump the channel version.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ApplyConfigPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> p.snapshot().write(buf),
                    buf -> new ApplyConfigPayload(ConfigSnapshot.read(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
