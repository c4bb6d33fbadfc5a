/*
 * Checks SableDestructiveApi.destroyWorldBlock on a world block without any moving body. A chest's
 * stacks come out as item entities while the chest itself yields no item, the snow layer resting
 * on it is removed too, and air and bedrock are refused and left as they were.
 */
package com.zenririx.sabledestructive.impact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;
import com.zenririx.sabledestructive.api.SableDestructiveApi;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Removing a world block as impact damage: no block drop, containers spill, the snow it carried goes too. */
class ImpactBlockBreakTest {
    @TempDir
    static Path dir;
    static Main game;

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
    }

    @Test
    void containersSpillAndNothingElseDrops() {
        ServerLevel level = game.server.overworld();
        BlockPos pos = new BlockPos(3, 70, 3);
        level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(pos.above(), Blocks.SNOW.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        // A freshly made item, so every item entity found in the cell can be matched to a stack
        // the chest held.
        Item gem = new Item(new Item.Properties());
        chest.setItem(0, new ItemStack(gem, 5));
        // Two stacks in slots 0 and 7. The assertion below expects their counts, 5 and 2, in that
        // order.
        chest.setItem(7, new ItemStack(gem, 2));

        // true means the block was destroyed. The chest, its block entity and the snow above are
        // then all gone.
        assertTrue(SableDestructiveApi.destroyWorldBlock(level, pos));
        assertTrue(level.getBlockState(pos).isAir());
        assertNull(level.getBlockEntity(pos));
        assertTrue(level.getBlockState(pos.above()).isAir());
        // Only item entities inside the chest's own one-block cell are gathered, so an item for
        // the chest block itself would show up as a third entry.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1));
        assertEquals(List.of(5, 2), drops.stream().map(e -> e.getItem().getCount()).toList());
        drops.forEach(e -> assertSame(gem, e.getItem().getItem()));
        // The chest block entity the test still holds is empty, so the stacks left its inventory
        // rather than staying behind.
        assertTrue(chest.isEmpty());
    }

    @Test
    void unbreakableAndAirAreRefused() {
        ServerLevel level = game.server.overworld();
        BlockPos pos = new BlockPos(-5, 70, 9);
        // Nothing has been placed at this position yet, so it is air, and the call returns false.
        assertFalse(SableDestructiveApi.destroyWorldBlock(level, pos));
        level.setBlockAndUpdate(pos, Blocks.BEDROCK.defaultBlockState());
        assertFalse(SableDestructiveApi.destroyWorldBlock(level, pos));
        // After the refused call the bedrock is still in place.
        assertSame(Blocks.BEDROCK, level.getBlockState(pos).getBlock());
    }
}
