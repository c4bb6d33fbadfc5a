/*
 * Declares the compact flap bearing block and its item through the shared registrate, so both are
 * queued once this class loads. The block starts from Create's stone properties and is mined with
 * an axe or pickaxe. It renders in the cutout-mipped layer, carries Create's safe-NBT tag and
 * takes its block states from Create's directional provider. Its item uses a custom item model.
 */
package dev.brivetro.compactflap.index;

import com.simibubi.create.AllTags;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.bearing.StabilizedBearingMovementBehaviour;
import com.simibubi.create.foundation.data.BlockStateGen;
import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

import dev.brivetro.compactflap.CompactFlap;
import dev.brivetro.compactflap.content.blocks.compact_flap_bearing.CompactFlapBearingBlock;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.material.MapColor;

public class CompactFlapBlocks {
    /**
     * Obtained from the main mod class, so these entries join the same registration as the block
     * entity type, which names this block as its valid block.
     */
    private static final SimulatedRegistrate REGISTRATE = CompactFlap.getRegistrate();

    /**
     * noOcclusion keeps neighbouring faces rendered around the partial model. The block never
     * conducts redstone power to neighbours. When moved on a contraption, it uses Create's
     * stabilized bearing behaviour.
     */
    public static final BlockEntry<CompactFlapBearingBlock> COMPACT_FLAP_BEARING = REGISTRATE
            .block("compact_flap_bearing", CompactFlapBearingBlock::new)
            .initialProperties(SharedProperties::stone)
            .properties(p -> p.mapColor(MapColor.PODZOL)
                    .noOcclusion()
                    .isRedstoneConductor((bs, br, bp) -> false))
            .transform(TagGen.axeOrPickaxe())
            .addLayer(() -> RenderType::cutoutMipped)
            .tag(AllTags.AllBlockTags.SAFE_NBT.tag)
            .onRegister(MovementBehaviour.movementBehaviour(new StabilizedBearingMovementBehaviour()))
            .blockstate(BlockStateGen.directionalBlockProvider(true))
            .item()
            .transform(ModelGen.customItemModel())
            .register();

    /**
     * Only loads the class so the static entry above gets registered.
     */
    public static void init() {}
}
