/*
 * Tests the rules below SD10 through ImpactPhysics, BreakQueue and BreakResolver. It covers the
 * minimum speed at which a hit can break, how the queue refuses repeated, overflowing or excess
 * offers within a step, and how penetration carries a break into the blocks behind the struck one.
 * Offers go straight into BreakQueue and are applied on the next game tick, so the penetration
 * checks tick once before reading blocks. Config and the queue are static, so both are reset after
 * each test.
 */
package com.zenririx.sabledestructive.impact;

import static com.zenririx.sabledestructive.impact.Bodies.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under SD10: the speed floor, the break queue's back-pressure, penetration's direction, depth and falloff. */
class ImpactRulesTest {
    @TempDir
    static Path dir;
    static Main game;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
        level = game.server.overworld();
    }

    @AfterEach
    void reset() {
        ImpactConfig.resetToDefaults();
        BreakQueue.clear();
    }

    /** A contact at pos with the impact point offset (tx, ty, tz), by a 1000 kg attacker of hardness 100. */
    private static boolean offer(BlockPos pos, BlockPos other, double tx, double ty, double tz, double speed) {
        // Passes -speed and its square, attacker hardness 100 and mass 1000, and the struck
        // block's centre as the last three values. other may be null when no neighbour block is
        // named.
        return BreakQueue.offer(level, pos, other, tx, ty, tz, -speed, speed * speed, 100, 1000,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    private static ImpactPhysics.Result hit(double attackerMass, double speed) {
        // Only the attacker's mass and the speed vary between calls, and the speed is squared
        // before the call, as in offer.
        return ImpactPhysics.evaluate(100, 12, 1, 1, attackerMass, 12, speed * speed);
    }

    @Test
    void speedFloorIsTheLargestOfDeadzoneMinimumAndMassBoundedFloor() {
        // At equal masses of 100, 7.9 m/s stays under the 8 m/s floor while 8.1 m/s breaks.
        assertSame(ImpactPhysics.Result.NONE, hit(100, 7.9), "equal masses: the floor is 8 m/s");
        assertTrue(hit(100, 8.1).breaksDefender());
        // 2400 kg is 24 times 100, which lowers the floor to 8 / 1.35, about 5.93. So 5.8 stays
        // below it and 6.0 breaks.
        assertSame(ImpactPhysics.Result.NONE, hit(2400, 5.8), "a 24x heavier attacker lowers it to 8 / 1.35");
        assertTrue(hit(2400, 6.0).breaksDefender());
        // Raising either the minimum break speed or the deadzone to 9 makes 8.5 m/s fail, though
        // it passes the default floor of 8. The reset between the two keeps the first change from
        // covering the second.
        ImpactConfig.minBreakSpeed = 9.0;
        assertSame(ImpactPhysics.Result.NONE, hit(100, 8.5));
        ImpactConfig.resetToDefaults();
        ImpactConfig.impactDeadzoneSpeed = 9.0;
        assertSame(ImpactPhysics.Result.NONE, hit(100, 8.5));
    }

    @Test
    void queueDropsRepeatedContactsWithinATickAndShedsWhenFullOrOverTheStepLimit() {
        BlockPos a = new BlockPos(0, 300, 0);
        assertTrue(offer(a, a.below(), 0, 0, 0, 10));
        assertFalse(offer(a, a.below(), 0, 0, 0, 10), "same contact, same tick");
        // A contact is told apart by its pair of blocks: the same pos with a different other block
        // is a new contact.
        assertTrue(offer(a, a.above(), 0, 0, 0, 10), "another contact at the same block");
        game.tick();
        assertTrue(offer(a, a.below(), 0, 0, 0, 10), "a new tick forgets the contact");

        BreakQueue.clear();
        ImpactConfig.breakQueueCapacity = 10; // floored to 64
        // Sixty-four offers fill the floored capacity. The sixty-fifth is refused, and the pending
        // count stays at 64.
        for (int i = 0; i < 64; i++) assertTrue(offer(new BlockPos(i, 300, 5), null, 0, 0, 0, 10));
        assertFalse(offer(new BlockPos(64, 300, 5), null, 0, 0, 0, 10), "queue full");
        assertEquals(64, BreakQueue.pendingCount());

        BreakQueue.clear();
        ImpactConfig.breakQueueCapacity = 5000;
        // With a capacity of 5000, it is the per-step limit of 1024 that refuses the next offer,
        // all within one tick.
        for (int i = 0; i < 1024; i++) assertTrue(offer(new BlockPos(i, 300, 9), null, 0, 0, 0, 10));
        assertFalse(offer(new BlockPos(2000, 300, 9), null, 0, 0, 0, 10), "1024 offers per step at most");
        assertEquals(1024, BreakQueue.pendingCount());
    }

    @Test
    void penetrationGoesAwayFromTheHitSideAtMostTwoBlocksWithSpeedFallingPerBlock() {
        ImpactConfig.penetrationEnabled = true;
        ImpactConfig.penetrationMaxBlocks = 5; // clamped to 2
        // At 20.7 m/s, iron behind the seed is hit at 20.7^2 * 0.88 (breaks) then * 0.88^2 (holds).
        double speed = 20.7;
        // 20.7 squared is 428.49. After one falloff (x 0.88) it is about 377.07 and iron breaks;
        // after two (x 0.88 again) it is about 331.82 and iron holds.
        assertTrue(BreakResolver.evaluate(Blocks.IRON_BLOCK.defaultBlockState(), 100, 1000, speed * speed * 0.88).breaks());
        assertFalse(BreakResolver.evaluate(Blocks.IRON_BLOCK.defaultBlockState(), 100, 1000, speed * speed * 0.88 * 0.88).breaks());

        // A row of iron x 96..101; the seed at 100 hit on its east side: the blocks west of it are reached.
        fill(level, Blocks.IRON_BLOCK, 96, 80, 0, 6, 1, 1);
        // An iron block under the seed, to show that a hit from the east does not spread downward.
        fill(level, Blocks.IRON_BLOCK, 100, 79, 0, 1, 1, 1);
        // The impact point is offset 20 to the east, so penetration runs west from the seed at x
        // 100.
        assertTrue(offer(new BlockPos(100, 80, 0), null, 20, 0, 0, speed));
        game.tick();
        assertTrue(level.getBlockState(new BlockPos(100, 80, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(99, 80, 0)).isAir(), "depth 1 breaks");
        assertTrue(level.getBlockState(new BlockPos(98, 80, 0)).is(Blocks.IRON_BLOCK), "depth 2 holds: its speed fell off");
        assertTrue(level.getBlockState(new BlockPos(101, 80, 0)).is(Blocks.IRON_BLOCK), "the hit side is not reached");
        assertTrue(level.getBlockState(new BlockPos(100, 79, 0)).is(Blocks.IRON_BLOCK));

        // A column hit from above at 40 m/s: two blocks below break, the third is beyond the depth cap.
        fill(level, Blocks.IRON_BLOCK, 120, 76, 0, 1, 6, 1);
        // The impact point is offset 20 upward at 40 m/s, so penetration runs down the column of
        // iron at y 76 to 81 from the seed at y 80.
        assertTrue(offer(new BlockPos(120, 80, 0), null, 0, 20, 0, 40));
        game.tick();
        for (int y = 78; y <= 80; y++) assertTrue(level.getBlockState(new BlockPos(120, y, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(120, 77, 0)).is(Blocks.IRON_BLOCK), "depth 3 is never reached");
        // The block above the seed, on the hit side, is left as it was.
        assertTrue(level.getBlockState(new BlockPos(120, 81, 0)).is(Blocks.IRON_BLOCK));
    }
}
