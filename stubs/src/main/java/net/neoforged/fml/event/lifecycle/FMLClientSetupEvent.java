// Stand-in for FML's FMLClientSetupEvent.
package net.neoforged.fml.event.lifecycle;

import java.util.List;

/**
 * Client setup stage; work it enqueues lands in the given list.
 */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(List<Runnable> work) {
        super(work);
    }
}
