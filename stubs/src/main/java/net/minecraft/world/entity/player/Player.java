// Stand-in for Minecraft's Player: hands, abilities and sneaking.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};

    protected Player(Level level) {
        super(level);
    }

    public Abilities getAbilities() { return abilities; }
    public boolean mayBuild() { return abilities.mayBuild; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
}
