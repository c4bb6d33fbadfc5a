/*
 * Starts the game once with this mod loaded and drives the compact flap bearing the way a player
 * would: placing it from its item, clicking it with an empty hand or a wrench, powering its sides
 * with redstone blocks and ticking the game. spot hands each test a fresh position 10 blocks
 * further along x with stone below, so bearings and redstone from one test stay clear of
 * another's, while the static game, level and block are shared by all tests. Some tests skip the
 * world and call the block's direction and rotation methods on bare states, and the renderer test
 * records the drawn vertices to compare poses.
 */
package dev.brivetro.compactflap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import dev.brivetro.compactflap.content.blocks.compact_flap_bearing.CompactFlapBearingBlock;
import dev.brivetro.compactflap.content.blocks.compact_flap_bearing.CompactFlapBearingBlockEntity;
import dev.brivetro.compactflap.content.blocks.compact_flap_bearing.CompactFlapBearingRenderer;
import dev.brivetro.compactflap.index.CompactFlapBlockEntityTypes;
import dev.brivetro.compactflap.index.CompactFlapBlocks;

import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Drives the bearing through the started game: placed, powered, used and wrenched as a player would. */
class CompactFlapTest {
    @TempDir
    static Path gameDir;
    static Main game;
    static ServerLevel level;
    static CompactFlapBearingBlock block;
    static int nextX;

    @BeforeAll
    static void boot() {
        // The loader is given the classes directory on the test's class loader, which is how the
        // mod gets loaded; the first test checks that its id is present.
        game = Main.start(gameDir, loader -> loader.load(List.of(Path.of("classes")), CompactFlapTest.class.getClassLoader()));
        level = game.server.overworld();
        block = CompactFlapBlocks.COMPACT_FLAP_BEARING.get();
    }

    /** A fresh spot with stone below, far from the others. */
    static BlockPos spot() {
        // Pre-increment, so the first spot is at x 10, then 20 and so on; the stone at y 63 gives
        // place a face to click.
        BlockPos pos = new BlockPos(nextX += 10, 64, 0);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        return pos;
    }

    /**
     * Goes through the server game mode with a hit at the target's centre, so the held item's
     * normal use runs as it would for a real click.
     */
    static InteractionResult use(ItemStack held, BlockPos target, Direction face) {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(target), face, target, false);
        return game.player.gameMode.useItemOn(game.player, level, held, InteractionHand.MAIN_HAND, hit);
    }

    /**
     * Calls the state's useItemOn directly with an empty stack and the north face, so the
     * bearing's own result is returned, such as FAIL for a refused click.
     */
    static ItemInteractionResult useOnBearing(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
        return level.getBlockState(pos).useItemOn(ItemStack.EMPTY, level, game.player, InteractionHand.MAIN_HAND, hit);
    }

    /** Places the bearing from its item on the stone below pos, the player looking with the given rotation. */
    static BlockState place(BlockPos pos, float yRot, float xRot, boolean sneaking) {
        // Rotation and sneaking are set before the item is used because placement reads them;
        // sneaking is cleared afterwards so later clicks are not sneaking.
        game.player.setYRot(yRot);
        game.player.setXRot(xRot);
        game.player.setShiftKeyDown(sneaking);
        use(new ItemStack(block.asItem()), pos.below(), Direction.UP);
        game.player.setShiftKeyDown(false);
        return level.getBlockState(pos);
    }

    static CompactFlapBearingBlockEntity be(BlockPos pos) {
        return (CompactFlapBearingBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void modLoadsAndRegistersBlockItemEntityTypeAndRenderer() {
        // The block, its item and its block entity type are all found under the one id
        // compact_flap_bearing, and the renderer factory builds the mod's renderer.
        assertEquals(block, BuiltInRegistries.BLOCK.get(CompactFlap.path("compact_flap_bearing")));
        Item item = BuiltInRegistries.ITEM.get(CompactFlap.path("compact_flap_bearing"));
        assertEquals(block, ((BlockItem) item).getBlock());
        assertEquals(CompactFlapBlockEntityTypes.COMPACT_FLAP_BEARING.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(CompactFlap.path("compact_flap_bearing")));
        assertInstanceOf(CompactFlapBearingRenderer.class, BlockEntityRenderers.createRenderer(CompactFlapBlockEntityTypes.COMPACT_FLAP_BEARING.get()));
        assertTrue(game.loader.getMods().containsKey("compactflap"));
    }

    @Test
    void placingSetsFacingInputPairAndPoweredFlags() {
        BlockPos pos = spot();
        // Looking north: the bearing faces the player (south); the look axis Z leaves the flag false,
        // so the inputs are east (left) and west (right).
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        BlockState state = place(pos, 180f, 0f, false);
        assertEquals(Direction.SOUTH, state.getValue(CompactFlapBearingBlock.FACING));
        assertFalse(state.getValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE));
        // The redstone block was set east before placing, so LEFT_POWERED is already true on the
        // placed state.
        assertTrue(state.getValue(CompactFlapBearingBlock.LEFT_POWERED));
        assertFalse(state.getValue(CompactFlapBearingBlock.RIGHT_POWERED));
        assertNotNull(be(pos));

        // Sneaking while looking down faces down; a neighbour's shaft on the X axis overrides the look axis.
        BlockPos other = spot();
        // A bearing facing east one block east gives a neighbouring shaft along X.
        level.setBlock(other.east(), block.defaultBlockState().setValue(CompactFlapBearingBlock.FACING, Direction.EAST), 3);
        // Pitch 90 is looking straight down; with sneaking the facing is down instead of toward
        // the player.
        BlockState sneaked = place(other, 180f, 90f, true);
        assertEquals(Direction.DOWN, sneaked.getValue(CompactFlapBearingBlock.FACING));
        assertTrue(sneaked.getValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE));
    }

    @Test
    void redstoneSwingsTheFlapToThePoweredSideAndBothOrNeitherBackToNeutral() {
        BlockPos pos = spot();
        place(pos, 180f, 0f, false);
        // The empty-hand click only schedules assembly; the tick after it runs it.
        use(ItemStack.EMPTY, pos, Direction.NORTH);
        game.tick();
        CompactFlapBearingBlockEntity be = be(pos);
        assertTrue(be.isRunning());

        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertTrue(level.getBlockState(pos).getValue(CompactFlapBearingBlock.LEFT_POWERED));
        // At 15 degrees per tick the flap reaches -90 from neutral after 6 ticks, so 10 ticks end
        // on the target.
        game.tick(10);
        assertEquals(-CompactFlapBearingBlockEntity.SWING_ANGLE, be.getInterpolatedAngle(1f));

        // Both sides powered gives a target of 0, again 6 ticks away from -90.
        level.setBlock(pos.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        game.tick(10);
        assertEquals(0f, be.getInterpolatedAngle(1f));

        // Removing the east block clears LEFT_POWERED, leaving only the west (right) input, so the
        // flap goes to +90.
        level.removeBlock(pos.east(), false);
        assertFalse(level.getBlockState(pos).getValue(CompactFlapBearingBlock.LEFT_POWERED));
        game.tick(10);
        assertEquals(CompactFlapBearingBlockEntity.SWING_ANGLE, be.getInterpolatedAngle(1f));

        level.removeBlock(pos.west(), false);
        game.tick(10);
        assertEquals(0f, be.getInterpolatedAngle(1f));
    }

    @Test
    void emptyHandAssemblesNextTickOrDisassemblesAndRefusesSneakersAndNonBuilders() {
        BlockPos pos = spot();
        place(pos, 180f, 0f, false);
        CompactFlapBearingBlockEntity be = be(pos);
        // SUCCESS is returned at once, yet the bearing is not running until the next tick
        // assembles it.
        assertEquals(InteractionResult.SUCCESS, use(ItemStack.EMPTY, pos, Direction.NORTH));
        assertFalse(be.isRunning());
        game.tick();
        assertTrue(be.isRunning());
        // A click on a running bearing disassembles it straight away, without waiting for a tick.
        use(ItemStack.EMPTY, pos, Direction.NORTH);
        assertFalse(be.isRunning());

        game.player.setShiftKeyDown(true);
        // Sneaking, and a player who may not build, are both refused with FAIL; the tick after
        // shows neither click scheduled an assembly.
        assertEquals(ItemInteractionResult.FAIL, useOnBearing(pos));
        game.player.setShiftKeyDown(false);
        game.player.getAbilities().mayBuild = false;
        assertEquals(ItemInteractionResult.FAIL, useOnBearing(pos));
        game.player.getAbilities().mayBuild = true;
        game.tick();
        assertFalse(be.isRunning());

        // A held item passes to the default interaction: the bearing item places another bearing.
        use(new ItemStack(block.asItem()), pos, Direction.UP);
        assertEquals(block, level.getBlockState(pos.above()).getBlock());
        // The extra tick shows that placing the second bearing did not schedule assembly on the
        // first.
        game.tick();
        assertFalse(be.isRunning());
    }

    @Test
    void wrenchSwitchesInputPairOnOwnAxisElseTurnsFacingAndRereadsPower() {
        BlockPos pos = spot();
        BlockState placed = place(pos, 180f, 0f, false);
        ItemStack wrench = new ItemStack(new WrenchItem(new Item.Properties()));
        // The block above is on neither input side yet, so the wrench switch below is what makes
        // it power the bearing.
        level.setBlock(pos.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // Index of the first sound after this point, used to pick out the wrench's sound.
        int sounds = level.playedSounds.size();

        // Its own axis: facing stays south, the pair becomes down/up, and the block above powers right.
        use(wrench, pos, Direction.SOUTH);
        BlockState switched = level.getBlockState(pos);
        assertEquals(Direction.SOUTH, switched.getValue(CompactFlapBearingBlock.FACING));
        assertNotEquals(placed.getValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE), switched.getValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE));
        assertEquals(Direction.UP, block.getRightDirection(switched));
        assertTrue(switched.getValue(CompactFlapBearingBlock.RIGHT_POWERED));
        assertEquals(IWrenchable.WRENCH_ROTATE, level.playedSounds.get(sounds).sound());

        // Another face turns the facing about that face's axis.
        use(wrench, pos, Direction.UP);
        // Facing south, turned about Y by clicking the up face, ends facing west.
        assertEquals(Direction.WEST, level.getBlockState(pos).getValue(CompactFlapBearingBlock.FACING));
    }

    @Test
    void inputSidesArePerpendicularOppositeAndFollowTheFlag() {
        // Twelve states, all six facings with both flag values: the left side is never on the
        // facing's axis and the right side is always its opposite.
        for (Direction facing : Direction.values()) {
            for (boolean flag : new boolean[] {false, true}) {
                BlockState s = block.defaultBlockState().setValue(CompactFlapBearingBlock.FACING, facing)
                        .setValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE, flag);
                Direction left = block.getLeftDirection(s);
                assertNotEquals(facing.getAxis(), left.getAxis());
                assertEquals(left.getOpposite(), block.getRightDirection(s));
            }
        }
        BlockState east = block.defaultBlockState().setValue(CompactFlapBearingBlock.FACING, Direction.EAST);
        // Facing east, the flag picks between the vertical pair (left is down) and the horizontal
        // one (left is north).
        assertEquals(Direction.DOWN, block.getLeftDirection(east.setValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE, false)));
        assertEquals(Direction.NORTH, block.getLeftDirection(east.setValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE, true)));
        BlockState up = block.defaultBlockState().setValue(CompactFlapBearingBlock.FACING, Direction.UP);
        // Facing up, both pairs are horizontal: left is west with the flag off and south with it
        // on.
        assertEquals(Direction.WEST, block.getLeftDirection(up));
        assertEquals(Direction.SOUTH, block.getLeftDirection(up.setValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE, true)));
    }

    @Test
    void wrenchRotationNeverLandsOnTheTargetedAxisAndTogglesTheFlagAboutY() {
        BlockState north = block.defaultBlockState().setValue(CompactFlapBearingBlock.FACING, Direction.NORTH);
        // Turning about Y, via the up face, takes north to east and sets the flag; turning about
        // X, via the east face, takes north to down and leaves it false.
        BlockState aboutY = block.getRotatedBlockState(north, Direction.UP);
        assertEquals(Direction.EAST, aboutY.getValue(CompactFlapBearingBlock.FACING));
        assertTrue(aboutY.getValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE));
        BlockState aboutX = block.getRotatedBlockState(north, Direction.EAST);
        assertEquals(Direction.DOWN, aboutX.getValue(CompactFlapBearingBlock.FACING));
        assertFalse(aboutX.getValue(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE));
        // The horizontal pair stays horizontal after a turn about Y.
        assertEquals(block.getLeftDirection(north).getAxis().isVertical(), block.getLeftDirection(aboutY).getAxis().isVertical());
    }

    @Test
    void rendererDrawsShaftTwiceAndTheBarrelChosenByFacingTurnedByAngleAndRolledByFlag() {
        BlockPos pos = spot();
        place(pos, 180f, 0f, false);
        CompactFlapBearingBlockEntity be = be(pos);
        @SuppressWarnings("unchecked")
        BlockEntityRenderer<CompactFlapBearingBlockEntity> renderer =
                (BlockEntityRenderer<CompactFlapBearingBlockEntity>) BlockEntityRenderers.createRenderer(CompactFlapBlockEntityTypes.COMPACT_FLAP_BEARING.get());

        // The still pose is drawn before assembly, at angle 0, and the swung one after ten ticks
        // with the east side powered, at -90.
        List<float[]> still = render(renderer, be);
        use(ItemStack.EMPTY, pos, Direction.NORTH);
        game.tick();
        level.setBlock(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        game.tick(10);
        List<float[]> swung = render(renderer, be);
        // The same vertex count shows the same models were drawn; only their positions moved.
        assertEquals(still.size(), swung.size());
        assertFalse(same(still, swung));

        // Cycling the flag in place rolls the barrel, which changes the vertices again at the same
        // angle.
        level.setBlock(pos, level.getBlockState(pos).cycle(CompactFlapBearingBlock.AXIS_ALONG_FIRST_COORDINATE), 2);
        assertFalse(same(swung, render(renderer, be)));

        // Up and down draw their own barrel models: the top one reaches the block's top face.
        BlockPos fresh = spot();
        level.setBlock(fresh, block.defaultBlockState().setValue(CompactFlapBearingBlock.FACING, Direction.UP), 3);
        // Facing up, the barrel's top reaches y 1, the block's top face; facing down it stops at
        // 0.75.
        assertEquals(1f, maxY(render(renderer, be(fresh))), 1e-4);
        level.setBlock(fresh, block.defaultBlockState().setValue(CompactFlapBearingBlock.FACING, Direction.DOWN), 3);
        assertEquals(0.75f, maxY(render(renderer, be(fresh))), 1e-4);
    }

    /** Highest point of the barrel, drawn after the two shafts. */
    static float maxY(List<float[]> vertices) {
        float max = Float.NEGATIVE_INFINITY;
        // The split at size / 2 treats the second half of the list as the barrel's vertices, after
        // the shafts' half.
        for (float[] v : vertices.subList(vertices.size() / 2, vertices.size())) max = Math.max(max, v[1]);
        return max;
    }

    static List<float[]> render(BlockEntityRenderer<CompactFlapBearingBlockEntity> renderer, CompactFlapBearingBlockEntity be) {
        List<float[]> vertices = new ArrayList<>();
        // Keeps only positions, in draw order; light is accepted and dropped.
        VertexConsumer consumer = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.add(new float[] {x, y, z});
                return this;
            }

            public VertexConsumer setLight(int light) {
                return this;
            }
        };
        // Partial tick 1, packed full-bright light and overlay 0; every render type maps to the
        // one consumer, so all models land in one list.
        renderer.render(be, 1f, new PoseStack(), type -> consumer, 0xF000F0, 0);
        return vertices;
    }

    static boolean same(List<float[]> a, List<float[]> b) {
        // Loops over a's size only, so callers compare lists of equal length; any coordinate more
        // than 1e-4 apart makes them differ.
        for (int i = 0; i < a.size(); i++) {
            for (int k = 0; k < 3; k++) {
                if (Math.abs(a.get(i)[k] - b.get(i)[k]) > 1e-4) return false;
            }
        }
        return true;
    }
}
