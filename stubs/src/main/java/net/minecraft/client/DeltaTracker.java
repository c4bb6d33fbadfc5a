// Stand-in for Minecraft's DeltaTracker: how far the frame being drawn is between two game ticks.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
