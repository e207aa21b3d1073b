// Stand-in for Minecraft: a player's game mode.
package net.minecraft.world.level;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    /** "Creative Mode". */
    public Component getLongDisplayName() {
        return Component.literal(name().charAt(0) + getName().substring(1) + " Mode");
    }

    public static GameType byName(String name) {
        for (GameType t : values()) if (t.getName().equals(name)) return t;
        // For an unknown name Minecraft falls back to survival; this stub returns null.
        return null;
    }
}
