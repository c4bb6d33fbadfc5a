// Stand-in for Simulated's SimulatedRegistrate: the registrate its addons build their blocks with.
package dev.simulated_team.simulated.registrate;

import com.tterrag.registrate.AbstractRegistrate;

public class SimulatedRegistrate extends AbstractRegistrate<SimulatedRegistrate> {
    public SimulatedRegistrate(String modid) {
        super(modid);
    }
}
