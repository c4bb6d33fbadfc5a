package com.zenririx.sabledestructive.api;

import com.zenririx.sabledestructive.impact.BreakResolver;
import com.zenririx.sabledestructive.impact.ImpactBlockBreak;
import com.zenririx.sabledestructive.impact.ImpactConfig;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Public integration surface for other mods: impact evaluation
 * ({@link #evaluateImpact}, {@link #canBreak}), no-drop block destruction
 * ({@link #destroyWorldBlock}, {@link #destroySubLevelBlock}, both delegating
 * to {@link ImpactBlockBreak}), an {@link #API_VERSION} constant and an
 * availability check ({@link #isEnabled()}).
 */
public final class SableDestructiveApi {
	/** Version of this public surface, for dependents to check against. */
	public static final int API_VERSION = 220;

	private SableDestructiveApi() {}

	/**
	 * Whether this mod's impact system is currently enabled, as read from
	 * {@link ImpactConfig#enabled}.
	 */
	public static boolean isEnabled() {
		// Read on every call rather than captured, so callers should not cache the result.
		return ImpactConfig.enabled;
	}

	/**
	 * Evaluates whether an impact would break the given block, delegating to
	 * {@link BreakResolver#evaluate}.
	 *
	 * @param defender         the target block's current state
	 * @param attackerHardness the incoming effective hardness
	 * @param attackerMassKg   the incoming projectile's mass
	 * @param relativeSpeedSq  the squared relative impact speed
	 */
	public static BreakResolver.Verdict evaluateImpact(
		BlockState defender,
		double attackerHardness,
		double attackerMassKg,
		double relativeSpeedSq
	) {
		return BreakResolver.evaluate(defender, attackerHardness, attackerMassKg, relativeSpeedSq);
	}

	/**
	 * Convenience wrapper around {@link #evaluateImpact} for callers that only
	 * need a yes/no answer, not the full {@link BreakResolver.Verdict}.
	 */
	public static boolean canBreak(
		BlockState defender,
		double attackerHardness,
		double attackerMassKg,
		double relativeSpeedSq
	) {
		// The full verdict is computed and then discarded; callers that also need its details
		// should call evaluateImpact once instead of both.
		return evaluateImpact(defender, attackerHardness, attackerMassKg, relativeSpeedSq).breaks();
	}

	/**
	 * Destroys a single world block without drops via
	 * {@link ImpactBlockBreak#destroyNoBlockDrop}.
	 *
	 * @return {@code true} if the block was not air and is air after this
	 *         call; {@code false} for null arguments, an unloaded chunk, an
	 *         already-air position, or a block that survived
	 */
	public static boolean destroyWorldBlock(ServerLevel level, BlockPos pos) {
		// Checking hasChunkAt first keeps getBlockState from forcing an unloaded chunk to load
		// just to test it.
		if (level == null || pos == null || !level.hasChunkAt(pos)) return false;
		BlockState before = level.getBlockState(pos);
		if (before.isAir()) return false;
		ImpactBlockBreak.destroyNoBlockDrop(level, pos);
		// Success is judged by re-reading the position, not by anything destroyNoBlockDrop
		// reports, so a block that survived or was replaced gives false.
		return level.getBlockState(pos).isAir();
	}

	/**
	 * {@link #destroyWorldBlock} for a block in a sub-level's plot, via
	 * {@link ImpactBlockBreak#destroyPlotNoBlockDrop}.
	 *
	 * @return {@code true} if the block was not air and is air after this
	 *         call; {@code false} for null arguments, an already-air position,
	 *         or a block that survived
	 */
	public static boolean destroySubLevelBlock(
		ServerLevel level,
		ServerSubLevel subLevel,
		EmbeddedPlotLevelAccessor accessor,
		BlockPos localPos
	) {
		if (level == null || subLevel == null || accessor == null || localPos == null) return false;
		BlockState before = accessor.getBlockState(localPos);
		if (before.isAir()) return false;
		ImpactBlockBreak.destroyPlotNoBlockDrop(level, subLevel, accessor, localPos);
		// Same re-read rule as destroyWorldBlock; all reads and the result go through the plot
		// accessor.
		return accessor.getBlockState(localPos).isAir();
	}

}
