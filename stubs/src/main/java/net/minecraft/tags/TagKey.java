// Stand-in for Minecraft's TagKey: a named tag and the entries bound to it.
package net.minecraft.tags;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<T> members = new LinkedHashSet<>();

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Binds entries to this tag, as the game does when it loads tag data. */
    @SafeVarargs
    public final TagKey<T> bind(T... entries) {
        Collections.addAll(members, entries);
        return this;
    }

    /** Binds every member of the other tags too, as tag data does with "#tag" entries. */
    @SafeVarargs
    public final TagKey<T> include(TagKey<T>... tags) {
        for (TagKey<T> tag : tags) members.addAll(tag.members);
        return this;
    }

    public boolean contains(T entry) { return members.contains(entry); }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
