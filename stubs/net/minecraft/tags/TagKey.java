// Stand-in for Minecraft: a tag; here its members are decided by a rule over their ids.
package net.minecraft.tags;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public final class TagKey<T> {
    private final Identifier location;
    private final Predicate<Identifier> members;

    private TagKey(Identifier location, Predicate<Identifier> members) {
        this.location = location;
        this.members = members;
    }

    public static <T> TagKey<T> of(String name, Predicate<String> pathRule) {
        return new TagKey<>(Identifier.withDefaultNamespace(name), id -> id != null && pathRule.test(id.getPath()));
    }

    public static <T> TagKey<T> of(String name, String... paths) {
        Set<String> set = Set.of(paths);
        return of(name, set::contains);
    }

    public Identifier location() { return location; }

    /** Whether the entry with this id is in the tag. */
    public boolean contains(Identifier id) { return members.test(id); }

    @Override
    public String toString() { return "#" + location; }
}
