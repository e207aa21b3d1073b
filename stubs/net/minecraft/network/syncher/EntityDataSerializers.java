// Stand-in for Minecraft: the kinds of synced entity values.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    private EntityDataSerializers() {
    }

    /**
     * These hold only a Java class, unlike Minecraft's serializers, which carry a stream codec.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(Integer.class);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(Float.class);
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(Boolean.class);
}
