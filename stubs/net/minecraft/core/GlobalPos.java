// Stand-in for Minecraft: a block position in a given dimension.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    /** Saved as "minecraft:the_nether 1 64 -3". */
    public static final Codec<GlobalPos> CODEC = Codec.STRING.xmap(s -> {
        // Minecraft's codec is a record of dimension and pos fields, not one string.
        String[] p = s.split(" ");
        return of(ResourceKey.create(Registries.DIMENSION, Identifier.parse(p[0])),
                new BlockPos(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])));
    }, g -> g.dimension.identifier() + " " + g.pos.x() + " " + g.pos.y() + " " + g.pos.z());

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }
}
