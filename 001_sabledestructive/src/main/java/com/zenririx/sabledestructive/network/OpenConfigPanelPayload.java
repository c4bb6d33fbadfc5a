/*
 * Carries a config snapshot from server to client. The codec hands all wire layout to
 * ConfigSnapshot.write and ConfigSnapshot.read, the same pair ApplyConfigPayload uses, so a change
 * to the snapshot format changes both packets at once.
 */
package com.zenririx.sabledestructive.network;

import com.zenririx.sabledestructive.config.ConfigSnapshot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to client: open the configuration panel with the given live-config
 * snapshot.
 */
public record OpenConfigPanelPayload(ConfigSnapshot snapshot) implements CustomPacketPayload {

    /**
     * The id sabledestructive:open_config_panel must differ from every other registered payload
     * id.
     */
    public static final Type<OpenConfigPanelPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sabledestructive", "open_config_panel"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenConfigPanelPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> p.snapshot().write(buf),
                    buf -> new OpenConfigPanelPayload(ConfigSnapshot.read(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
