// Stand-in for Minecraft's BlockState: one canonical object per block and property combination.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<?, ?> definition;

    BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<?, ?> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return tag.contains(owner); }
    public boolean isAir() { return owner.properties().isAir(); }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
        m.put(property, value);
        return definition.lookup(m);
    }

    /** The next value of the property, wrapping around. */
    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        List<T> all = property.getPossibleValues();
        T next = all.get((all.indexOf(getValue(property)) + 1) % all.size());
        return setValue(property, next);
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime(); }
    public SoundType getSoundType() { return owner.properties().soundType(); }
    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties().mapColor(); }
    public boolean canOcclude() { return owner.properties().canOcclude(); }
    /** A full cube for solid blocks, empty for blocks without collision (and air). */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.properties().hasCollision() && !isAir() ? Shapes.block() : Shapes.empty();
    }
    /**
     * Only air is replaceable here, while the game reads a per-block replaceable flag from its
     * properties, which blocks such as water also set.
     */
    public boolean canBeReplaced() { return isAir(); }
    public boolean canSurvive(Level level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(this, level, pos, direction); }

    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean isMoving) {
        owner.neighborChanged(this, level, pos, from, fromPos, isMoving);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Property<?> p : definition.getProperties()) {
                if (!first) sb.append(',');
                sb.append(p.getName()).append('=').append(values.get(p));
                first = false;
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
