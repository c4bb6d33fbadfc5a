/*
 * Fixed binary record for world-impact FX: a world position, five float parameters and a long
 * seed. write and read handle the fields in the same order, so the record's component order and
 * both methods must change together.
 */
package com.zenririx.sabledestructive.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to client: spawn world-impact FX at a position, carrying the impact's
 * radius, severity, speed, FX scale, camera shake and a random seed.
 */
public record WorldImpactFxPayload(double x, double y, double z,
                                    float radius, float severity,
                                    float impactSpeed,
                                    float fxScale, float cameraShake,
                                    long seed) implements CustomPacketPayload {

    public static final Type<WorldImpactFxPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sabledestructive", "world_impact_fx"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WorldImpactFxPayload> STREAM_CODEC =
            StreamCodec.of(WorldImpactFxPayload::write, WorldImpactFxPayload::read);

    /**
     * Layout: three doubles (24 bytes) + five floats (20) + long (8) = 52 bytes, with no length
     * prefix or version field.
     */
    private static void write(RegistryFriendlyByteBuf b, WorldImpactFxPayload p) {
        b.writeDouble(p.x); b.writeDouble(p.y); b.writeDouble(p.z);
        b.writeFloat(p.radius); b.writeFloat(p.severity); b.writeFloat(p.impactSpeed);
        b.writeFloat(p.fxScale); b.writeFloat(p.cameraShake);
        b.writeLong(p.seed);
    }

    /**
     * Arguments are read left to right, matching write: radius, severity and impactSpeed first,
     * then fxScale and cameraShake.
     */
    private static WorldImpactFxPayload read(RegistryFriendlyByteBuf b) {
        return new WorldImpactFxPayload(
                b.readDouble(), b.readDouble(), b.readDouble(),
                b.readFloat(), b.readFloat(), b.readFloat(),
                b.readFloat(), b.readFloat(), b.readLong());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
