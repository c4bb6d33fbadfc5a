// Stand-in for Create's WrenchItem: using it on a wrenchable block turns the block.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    /**
     * Has no player or build-permission check and no sneak branch, unlike Create's wrench.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        if (state.getBlock() instanceof IWrenchable wrenchable) return wrenchable.onWrenched(state, context);
        return super.useOn(context);
    }
}
