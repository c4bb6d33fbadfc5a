/*
 * Fixed binary record for impact FX on a sub-level: sub-level UUID, mode byte, local position as
 * doubles, two half-extents, impact speed and a particle count. write and read walk the fields in
 * the same order. The codec passes any mode byte through unchanged, not just the four MODE_*
 * values.
 */
package com.zenririx.sabledestructive.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to client: spawn impact FX at a local position on a sub-level.
 * {@code mode} selects the look, one of the {@code MODE_*} constants.
 */
public record SubLevelFxPayload(UUID subLevelId, byte mode,
                                 double localX, double localY, double localZ,
                                 float halfX, float halfZ,
                                 float impactSpeed, short count) implements CustomPacketPayload {

    /** Break burst. */
    public static final byte MODE_BREAK = 0;
    /** Rim effect. */
    public static final byte MODE_RIM = 1;
    /** Heavy rim effect. */
    public static final byte MODE_RIM_HEAVY = 2;
    /** Shockwave effect. */
    public static final byte MODE_SHOCKWAVE = 3;

    public static final Type<SubLevelFxPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("sabledestructive", "sublevel_fx"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SubLevelFxPayload> STREAM_CODEC =
            StreamCodec.of(SubLevelFxPayload::write, SubLevelFxPayload::read);

    /**
     * UUID (two longs, 16 bytes) + mode 1 + position 24 + three floats 12 + count 2 gives 55 bytes
     * per packet.
     */
    private static void write(RegistryFriendlyByteBuf buf, SubLevelFxPayload p) {
        UUIDUtil.STREAM_CODEC.encode(buf, p.subLevelId);
        buf.writeByte(p.mode);
        buf.writeDouble(p.localX);
        buf.writeDouble(p.localY);
        buf.writeDouble(p.localZ);
        buf.writeFloat(p.halfX);
        buf.writeFloat(p.halfZ);
        buf.writeFloat(p.impactSpeed);
        // count travels as a signed short, so only values up to 32767 survive; 40000 would arrive
        // as 40000 − 65536 = −25536.
        buf.writeShort(p.count);
    }

    /**
     * Java evaluates constructor arguments left to right, so each read call lines up with the
     * matching write above; reordering the record components without reordering write would
     * scramble fields.
     */
    private static SubLevelFxPayload read(RegistryFriendlyByteBuf buf) {
        return new SubLevelFxPayload(
                UUIDUtil.STREAM_CODEC.decode(buf),
                buf.readByte(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readShort());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
