// Stand-in for Minecraft's BlockStateProperties: the shared vanilla properties.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final DirectionProperty FACING = DirectionProperty.create("facing");

    private BlockStateProperties() {}
}
