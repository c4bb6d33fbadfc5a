// Stand-in for Minecraft's BlockPlaceContext: where a block item would place its block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        // Ignores the held item, unlike Minecraft, where it can make the clicked block
        // replaceable.
        this.replaceClicked = getLevel().getBlockState(getHitResult().getBlockPos()).canBeReplaced();
        this.relativePos = replaceClicked ? getHitResult().getBlockPos() : getHitResult().getBlockPos().relative(getHitResult().getDirection());
    }

    @Override public BlockPos getClickedPos() { return relativePos; }

    public boolean canPlace() { return getLevel().getBlockState(relativePos).canBeReplaced(); }

    public Direction getNearestLookingDirection() { return Direction.orderedByNearest(getPlayer())[0]; }
}
