/*
 * Appends a toughness line to block item tooltips when advanced tooltips are on. The item's block
 * is resolved to its default state and looked up in BlockToughness. An infinite break speed yields
 * an indestructible note; otherwise the break speed is scaled by ten and compactly formatted.
 */
package com.zenririx.sabledestructive.client;

import com.zenririx.sabledestructive.impact.BlockToughness;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Advanced-tooltip line showing relative toughness as {@code breakSpeedMs × 10}, or an indestructible note.
 * Shown only when advanced tooltips are enabled. CLIENT-only; reads the resolved {@link BlockToughness} entry.
 */
@EventBusSubscriber(modid = "sabledestructive", value = Dist.CLIENT)
public final class ToughnessTooltip {

    private ToughnessTooltip() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        TooltipFlag flag = event.getFlags();
        if (flag == null || !flag.isAdvanced()) return;

        ItemStack stack = event.getItemStack();
        Item item = stack.getItem();
        // Non-block items get no line, and only the default state is consulted, so state-dependent
        // toughness is not reflected.
        if (!(item instanceof BlockItem bi)) return;
        Block block = bi.getBlock();
        if (block == null) return;
        BlockState state = block.defaultBlockState();

        BlockToughness.Entry entry = BlockToughness.resolve(state);
        // Blocks without a resolved entry get no line.
        if (entry == null) return;

        List<Component> lines = event.getToolTip();
        if (Double.isInfinite(entry.breakSpeedMs())) {
            lines.add(Component.translatable("sabledestructive.tooltip.toughness_indestructible")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            // Example: a breakSpeedMs of 2.5 gives 25 units, shown as "25.0".
            double units = entry.breakSpeedMs() * 10.0;
            lines.add(Component.translatable("sabledestructive.tooltip.toughness_units", format(units))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** Compact formatting: thousands with a "k" suffix, no decimals from 100, one from 10, two below. */
    private static String format(double v) {
        // Examples: 1234 becomes "1.2k", 150 becomes "150", 4.567 becomes "4.57". Locale.ROOT
        // keeps the decimal point a dot regardless of the player's locale.
        if (v >= 1000.0) return String.format(Locale.ROOT, "%.1fk", v / 1000.0);
        if (v >= 100.0) return String.format(Locale.ROOT, "%.0f", v);
        if (v >= 10.0) return String.format(Locale.ROOT, "%.1f", v);
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
