// Stand-in for Minecraft's BlockTags: block tags bound to the vanilla members the mods' logic needs.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe").bind(Blocks.STONE, Blocks.ANDESITE);
    public static final TagKey<Block> DIRT = create("dirt").bind(Blocks.DIRT, Blocks.GRASS_BLOCK);

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
