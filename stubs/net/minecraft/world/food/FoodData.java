// Stand-in for Minecraft: a player's hunger; the host keeps players fed.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() { return foodLevel; }
}
