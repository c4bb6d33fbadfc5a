/*
 * Declares four partial models for the directional gearshift barrel and its top, bottom and shaft,
 * each resolved under the mod's block model folder.
 */
package dev.brivetro.compactflap.index;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.brivetro.compactflap.CompactFlap;

public class CompactFlapPartialModels {
    public static final PartialModel
            DIRECTIONAL_GEARSHIFT_CENTER = block("directional_gearshift/barrel"),
            DIRECTIONAL_GEARSHIFT_CENTER_TOP = block("directional_gearshift/barrel_top"),
            DIRECTIONAL_GEARSHIFT_CENTER_BOTTOM = block("directional_gearshift/barrel_bottom"),
            DIRECTIONAL_GEARSHIFT_BARREL_SHAFT = block("directional_gearshift/barrel_shaft");
    /**
     * Prefixes "block/", so "directional_gearshift/barrel" becomes the mod's
     * "block/directional_gearshift/barrel" model location.
     */
    private static PartialModel block(String path) {
        return PartialModel.of(CompactFlap.path("block/" + path));
    }

    /**
     * Empty; calling it just loads the models.
     */
    public static void init() {}
}
