/*
 * Registers the compact flap bearing's block entity type through the shared registrate. The type
 * is tied to the bearing block as its only valid block and to its renderer, so it depends on that
 * block entry existing first.
 */
package dev.brivetro.compactflap.index;

import com.tterrag.registrate.util.entry.BlockEntityEntry;

import dev.brivetro.compactflap.CompactFlap;
import dev.brivetro.compactflap.content.blocks.compact_flap_bearing.CompactFlapBearingBlockEntity;
import dev.brivetro.compactflap.content.blocks.compact_flap_bearing.CompactFlapBearingRenderer;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

public class CompactFlapBlockEntityTypes {
    private static final SimulatedRegistrate REGISTRATE = CompactFlap.getRegistrate();

    public static final BlockEntityEntry<CompactFlapBearingBlockEntity> COMPACT_FLAP_BEARING = REGISTRATE
            .blockEntity("compact_flap_bearing", CompactFlapBearingBlockEntity::new)
            .validBlocks(CompactFlapBlocks.COMPACT_FLAP_BEARING)
            .renderer(() -> CompactFlapBearingRenderer::new)
            .register();

    /**
     * Does nothing itself; calling it loads the class, which runs the static registration above.
     */
    public static void init() {}
}
