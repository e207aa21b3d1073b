// Stand-in for Minecraft: a level - a list of entities, a map of blocks (air by default), game time and day time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;

public class Level implements AttachmentTarget {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    /** Host: with no solid block below, things fall no lower than this height. */
    public static final int FLOOR = 64;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final DimensionType dimensionType;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    public final RandomSource random = RandomSource.create();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining, thundering;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.dimensionType = new DimensionType(dimension != OVERWORLD);
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    @Override
    public Map<AttachmentType<?>, Object> attachmentMap() { return attachments; }

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    public boolean isClientSide() { return clientSide; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }

    // --- time and weather ---------------------------------------------------------

    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setGameTime(long time) { gameTime = time; }
    public void setDayTime(long time) { dayTime = time; }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining || thundering;
        this.thundering = thundering;
    }

    /** Night (13000 to 23000 of each day), in a dimension with day and night. */
    public boolean isDarkOutside() {
        // Minecraft judges darkness by sky darkening, which rain and thunder also raise. This stub
        // checks only the day time, so times 13000 through 22999 of each day count as dark.
        long t = getDayTime() % 24000;
        return !dimensionType.hasFixedTime() && t >= 13000 && t < 23000;
    }

    // --- blocks ------------------------------------------------------------------------

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /**
     * This stub ignores the flags. Minecraft uses them for neighbour updates and client sync, and
     * neither happens here.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = state.isAir() ? blocks.remove(pos) : blocks.put(pos, state);
        return old != state && !(old == null && state.isAir());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /** Host: the height something at (x, y, z) comes to rest on: the top of a solid block below, else the floor. */
    public double groundBelow(double x, double y, double z) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z), top = (int) Math.floor(y + 0.5);
        int bottom = y >= FLOOR ? FLOOR : top - 64;
        for (int by = top; by >= bottom; by--) {
            if (getBlockState(new BlockPos(bx, by, bz)).canOcclude()) return by + 1;
        }
        return y >= FLOOR ? FLOOR : y;
    }

    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.y() + 1; y < 320; y++) if (getBlockState(new BlockPos(pos.x(), y, pos.z())).canOcclude()) return false;
        return true;
    }

    /** Sky light 15 under open sky in the overworld (0 at night), block light 0. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK || dimension != OVERWORLD) return 0;
        // In Minecraft, sky light stays at 15 under open sky at any hour, and torches and other
        // lit blocks give block light. This stub drops sky light to 4 at night and always returns
        // 0 for block light.
        return canSeeSky(pos) ? (isDarkOutside() ? 4 : 15) : 0;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        String name = dimension == NETHER ? "nether_wastes" : dimension == END ? "the_end" : "plains";
        return new Holder<>(null, ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)));
    }

    // --- entities -------------------------------------------------------------------------

    /** Host: every entity in the level, in the order added. */
    public List<Entity> allEntities() { return entities; }

    /**
     * Minecraft refuses an entity whose UUID is already in the level. This stub always adds the
     * entity and returns true, even when the same entity is added twice.
     */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Host: whether the entity is (still) in this level. */
    protected boolean present(Entity e) { return !e.isRemoved() && e.level() == this; }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && present(e)) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && present(e) && e.getBoundingBox().intersects(area) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : getEntitiesOfClass(Entity.class, area)) if (e.getType() == type && filter.test((T) e)) found.add((T) e);
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, area, e -> e != except && filter.test(e));
    }

    // --- effects ----------------------------------------------------------------------------

    /** A sound heard by players; the server prints it (kind "sound"). */
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5, sound, source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
