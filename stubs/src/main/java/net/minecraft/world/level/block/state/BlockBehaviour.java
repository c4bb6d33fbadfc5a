// Stand-in for Minecraft's BlockBehaviour: a block's properties and the behaviour it can override.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {}

    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) { return true; }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    public float getExplosionResistance() { return properties.explosionResistance; }

    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        private MapColor mapColor = MapColor.NONE;
        private float destroyTime;
        private float explosionResistance;
        private SoundType soundType = SoundType.STONE;
        private boolean canOcclude = true;
        private boolean hasCollision = true;
        private boolean isAir;

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties src = block.properties, p = new Properties();
            p.mapColor = src.mapColor;
            p.destroyTime = src.destroyTime;
            p.explosionResistance = src.explosionResistance;
            p.soundType = src.soundType;
            p.canOcclude = src.canOcclude;
            p.hasCollision = src.hasCollision;
            p.isAir = src.isAir;
            return p;
        }

        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }
        /**
         * The game clamps the explosion resistance to at least zero, but this stub stores a
         * negative value as given.
         */
        public Properties strength(float destroyTime, float resistance) { this.destroyTime = destroyTime; this.explosionResistance = resistance; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties sound(SoundType sound) { this.soundType = sound; return this; }
        public Properties noOcclusion() { this.canOcclude = false; return this; }
        /** Entities pass through: the collision shape is empty (plants, fluids, fire, portals). */
        public Properties noCollission() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties air() { this.isAir = true; this.canOcclude = false; return this; }
        /** Power conducted through blocks is not modelled here; the predicate is accepted as the game takes it. */
        public Properties isRedstoneConductor(StatePredicate predicate) { return this; }

        public MapColor mapColor() { return mapColor; }
        public float destroyTime() { return destroyTime; }
        public SoundType soundType() { return soundType; }
        public boolean canOcclude() { return canOcclude; }
        public boolean hasCollision() { return hasCollision; }
        public boolean isAir() { return isAir; }
    }
}
