/*
 * Builds unregistered BlockItems for obsidian and bedrock plus a plain Item, and reads their
 * tooltips as strings with advanced tooltips on and then off. This checks that the
 * impact-toughness line appears only for block items and only under the advanced option.
 */
package com.zenririx.sabledestructive.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenririx.sabledestructive.TestGame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SD15: advanced tooltips of block items show the impact toughness; normal ones are left alone. */
class ToughnessTooltipTest {
    @TempDir
    static Path dir;
    static Main game;

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
    }

    /**
     * Builds the tooltip for a fresh stack of the item and returns each line as plain text.
     */
    static List<String> tooltip(Item item) {
        return Screen.getTooltipFromItem(game.client, new ItemStack(item)).stream().map(Component::getString).toList();
    }

    @Test
    void advancedTooltipGetsTheToughnessLine() {
        Item obsidian = new BlockItem(Blocks.OBSIDIAN, new Item.Properties());
        Item bedrock = new BlockItem(Blocks.BEDROCK, new Item.Properties());
        Item stick = new Item(new Item.Properties());
        // The first line, captured before advanced tooltips are enabled, is the expected first
        // line in every later check.
        String name = tooltip(obsidian).get(0);

        game.client.options.advancedItemTooltips = true;
        // Obsidian's break speed of 35 m/s is shown times ten, as 350.
        assertEquals(List.of(name, "Impact toughness: 350"), tooltip(obsidian), "obsidian breaks at 35 m/s, shown × 10");
        assertEquals("Impact toughness: indestructible", tooltip(bedrock).get(1));
        assertEquals(1, tooltip(stick).size(), "only block items get the line");

        game.client.options.advancedItemTooltips = false;
        // Switching the option off removes the line again, so it depends on the option when the
        // tooltip is built.
        assertEquals(List.of(name), tooltip(obsidian));
    }
}
