// Stand-in for Minecraft's RandomizableContainer: a container that may still hold an ungenerated loot table.
package net.minecraft.world;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public interface RandomizableContainer extends Container {
    ResourceLocation getLootTable();

    void setLootTable(ResourceLocation lootTable);

    /**
     * Generates the pending loot into the slots and drops the table, so it happens once. The host
     * ships no loot table data, so a pending table generates no items.
     */
    default void unpackLootTable(Player player) {
        if (getLootTable() != null) setLootTable(null);
    }
}
