// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.AIR : item.asItem();
        this.count = count;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void shrink(int n) { if (this != EMPTY) count -= n; }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
    public String getDescriptionId() { return getItem().getDescriptionId(); }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    /** The tooltip: the item's name, then the lines ItemTooltipEvent listeners add. */
    public List<Component> getTooltipLines(Player player, TooltipFlag flag) {
        // Only the name precedes the event here; Minecraft also adds lore, enchantment and
        // advanced-mode lines.
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(getDescriptionId()));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    @Override public String toString() { return count + " " + item; }
}
