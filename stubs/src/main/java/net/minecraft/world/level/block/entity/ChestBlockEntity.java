// Stand-in for Minecraft's ChestBlockEntity: 27 item slots and an optional pending loot table.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements RandomizableContainer {
    private final ItemStack[] items = new ItemStack[27];
    private ResourceLocation lootTable;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
        clearContent();
    }

    @Override public int getContainerSize() { return items.length; }
    /**
     * Unlike the game, reading or writing a slot here never unpacks the pending loot table, so the
     * table stays set and the slots keep what was stored.
     */
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; setChanged(); }
    @Override public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }
    @Override public ResourceLocation getLootTable() { return lootTable; }
    @Override public void setLootTable(ResourceLocation lootTable) { this.lootTable = lootTable; }
}
