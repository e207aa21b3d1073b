// Stand-in for Minecraft: a named key binding; each press queues a click that consumeClick takes.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Host: every registered mapping. */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, Category category) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host: a press of this key. */
    public void click() {
        clickCount++;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
