// Stand-in for Registrate's RegistrateBlockstateProvider: collects the blockstates that data generation would write.
package com.tterrag.registrate.providers;

import java.util.ArrayList;
import java.util.List;

public class RegistrateBlockstateProvider {
    public final List<String> directionalBlocks = new ArrayList<>();

    public void directionalBlock(String name) { directionalBlocks.add(name); }
}
