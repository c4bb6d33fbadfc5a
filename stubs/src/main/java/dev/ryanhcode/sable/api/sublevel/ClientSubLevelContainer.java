// Stand-in for Sable's ClientSubLevelContainer: the client level's mirror of the server's sub-levels.
package dev.ryanhcode.sable.api.sublevel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

public class ClientSubLevelContainer extends SubLevelContainer {
    ClientSubLevelContainer() {}

    /** Adds a ClientSubLevel for each new server sub-level, moves the others to the server's pose and removes the ones the server no longer has. */
    void mirror(Collection<? extends SubLevel> server) {
        Set<UUID> live = new HashSet<>();
        for (SubLevel s : server) {
            live.add(s.getUniqueId());
            if (subLevels.get(s.getUniqueId()) instanceof ClientSubLevel mirror) mirror.updatePose(s.logicalPose());
            else subLevels.put(s.getUniqueId(), new ClientSubLevel(s.getUniqueId(), s.getPlot(), s.logicalPose()));
        }
        subLevels.values().removeIf(c -> {
            if (live.contains(c.getUniqueId())) return false;
            c.markRemoved();
            return true;
        });
    }
}
