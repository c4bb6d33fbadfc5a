// Stand-in for NeoForge's IPayloadContext: the receiving side of a payload, its player and its main-thread work queue.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the work on the receiving side's next tick. */
    void enqueueWork(Runnable work);

    /** On the server the player who sent the payload; on the client the client's own player. */
    Player player();
}
