// Stand-in for Create's AllTags: the Create block tags the mods name.
package com.simibubi.create;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class AllTags {
    private AllTags() {}

    public enum AllBlockTags {
        SAFE_NBT;

        public final TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", name().toLowerCase()));
    }
}
