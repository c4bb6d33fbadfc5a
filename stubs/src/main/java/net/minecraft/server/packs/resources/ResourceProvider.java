// Stand-in for Minecraft's ResourceProvider: finds resources by id; the game's provider reads assets/<ns>/<path> from the classpath.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);

    default Resource getResourceOrThrow(ResourceLocation location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }

    /** The game's resources: assets/<ns>/<path> through the thread's context class loader. */
    static ResourceProvider classpath() {
        return location -> Optional.ofNullable(Thread.currentThread().getContextClassLoader()
                .getResource("assets/" + location.getNamespace() + "/" + location.getPath())).map(Resource::new);
    }
}
