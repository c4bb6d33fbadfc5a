// Stand-in for Minecraft's Level: blocks kept in a map (air where absent), block entities, neighbour updates, redstone signals, played sounds, entities and explosions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public abstract class Level implements BlockGetter {
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    /** Every sound played in this level, oldest first. */
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected long gameTime;
    /** Entities other than players (item entities, ...), oldest first. */
    public final List<Entity> entities = new ArrayList<>();
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("overworld"));

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    /**
     * Fixed here; Minecraft takes build heights from the dimension type.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }
    /** Every chunk between the build heights is loaded. */
    public boolean hasChunkAt(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    /** Returns whether the block changed; with UPDATE_NEIGHBORS the six neighbours are told. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        // Neither onRemove of the old block nor onPlace of the new runs here, unlike Minecraft.
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            removeBlockEntity(pos);
            be = null;
        }
        if (state.getBlock() instanceof EntityBlock eb) {
            if (be == null) {
                be = eb.newBlockEntity(pos, state);
                if (be != null) {
                    be.setLevel(this);
                    blockEntities.put(pos, be);
                }
            } else {
                be.setBlockState(state);
            }
        }
        // Only neighborChanged is sent; Minecraft also updates neighbour shapes unless
        // UPDATE_KNOWN_SHAPE is set.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, from, pos, false);
        }
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and air always results; Minecraft leaves the fluid's block behind.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Redstone power reaching pos from its neighbour on the given side. */
    public int getSignal(BlockPos pos, Direction direction) {
        // Only the weak signal is read; Minecraft also weighs the direct signal into conducting
        // blocks.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    public ResourceKey<Level> dimension() { return OVERWORLD; }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        // Always accepted here; Minecraft can refuse an entity whose join event is cancelled.
        return entities.add(entity);
    }

    /** Every entity the level holds, players included. */
    protected List<Entity> allEntities() { return entities; }

    /**
     * Spectators stay in here, unlike Minecraft's default filter, which drops them.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    /**
     * Finds the blocks the blast reaches (none for NONE) and the entities within twice the radius,
     * posts ExplosionEvent.Detonate on the server, then removes the blocks still listed.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, x, y, z, radius);
        // No ExplosionEvent.Start is posted first, so nothing can cancel the blast as in NeoForge.
        if (interaction != ExplosionInteraction.NONE) explosion.collectBlocks();
        double r = radius * 2.0;
        List<Entity> hit = getEntitiesOfClass(Entity.class, new AABB(x - r, y - r, z - r, x + r, y + r, z + r));
        if (!isClientSide) NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, hit));
        playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4f, (1f + (random.nextFloat() - random.nextFloat()) * 0.2f) * 0.7f);
        // Blocks vanish without drops, and entities take no damage or knockback here.
        for (BlockPos pos : explosion.getToBlow()) removeBlock(pos, false);
        return explosion;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = be.getBlockState();
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntityTicker ticker = eb.getTicker(this, state, be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }
}
