// Stand-in for Minecraft: the integrated server - overworld, nether and end, one operator player, the tick loop,
// commands, and the world folder (level times, player state and persistent attachments, saved at stop).
package net.minecraft.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import standin.Wire;

public class MinecraftServer {
    /** Where players appear: the middle of the overworld, on the floor. */
    public static final double SPAWN_X = 0.5, SPAWN_Y = Level.FLOOR, SPAWN_Z = 0.5;

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Commands commands;
    private final JsonObject save;
    private int tickCount;
    private boolean hardcore;

    /** Makes the three levels and reads the world folder back, if there is a save. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        Object bootstrap = Items.AIR.toString() + EntityTypes.PLAYER;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        // The whole save is one JSON file, world.json, unlike Minecraft, which keeps level.dat,
        // player data and region files in NBT.
        save = readSave();
        JsonObject savedLevels = obj(save, "levels");
        for (ServerLevel level : levels.values()) {
            JsonObject l = obj(savedLevels, level.dimension().identifier().toString());
            if (l.has("gameTime")) level.setGameTime(l.get("gameTime").getAsLong());
            if (l.has("dayTime")) level.setDayTime(l.get("dayTime").getAsLong());
            level.setWeather(l.has("raining") && l.get("raining").getAsBoolean(), l.has("thundering") && l.get("thundering").getAsBoolean());
            readAttachments(level, obj(l, "attachments"));
        }
        hardcore = save.has("hardcore") && save.get("hardcore").getAsBoolean();
        commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext() { });
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    public boolean isHardcore() { return hardcore; }
    public void setHardcore(boolean hardcore) { this.hardcore = hardcore; }

    /** Runs the task at the start of the next tick, on the game thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Adds the operator player (permission 4) where they were when the world was saved, or at spawn; fires JOIN. */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld(), name);
        player.setPermissionLevel(4);
        ServerLevel level = overworld();
        double x = SPAWN_X, y = SPAWN_Y, z = SPAWN_Z;
        float yRot = 0;
        JsonObject p = obj(obj(save, "players"), player.getUUID().toString());
        if (p.has("pos")) {
            ServerLevel saved = getLevel(ResourceKey.create(Registries.DIMENSION,
                    Identifier.parse(p.get("dimension").getAsString())));
            if (saved != null) level = saved;
            JsonArray pos = p.getAsJsonArray("pos");
            x = pos.get(0).getAsDouble();
            y = pos.get(1).getAsDouble();
            z = pos.get(2).getAsDouble();
            yRot = p.get("yRot").getAsFloat();
            player.setGameMode(GameType.byName(p.get("gameMode").getAsString()));
            JsonArray items = p.getAsJsonArray("inventory");
            for (int i = 0; i < items.size(); i++) player.getInventory().setItem(i, ItemStack.CODEC.decode(items.get(i)));
            for (Map.Entry<String, JsonElement> e : obj(p, "equipment").entrySet()) {
                player.setItemSlot(EquipmentSlot.valueOf(e.getKey()), ItemStack.CODEC.decode(e.getValue()));
            }
            player.getInventory().setSelectedSlot(p.get("selected").getAsInt());
            readAttachments(player, obj(p, "attachments"));
            player.setHealth(p.get("health").getAsFloat());
        }
        player.snapTo(x, y, z, yRot, 0);
        playerList.getPlayers().add(player);
        level.addFreshEntity(player);
        broadcast(Component.literal(name + " joined the game").withStyle(ChatFormatting.YELLOW));
        for (ServerPlayConnectionEvents.Join l : ServerPlayConnectionEvents.JOIN.listeners()) {
            l.onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), this);
        }
        return player;
    }

    /** Host: the dead player comes back at spawn as a new player object (same id and UUID); copyOnDeath data comes along. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer player = new ServerPlayer(this, overworld(), old.getScoreboardName());
        player.setId(old.getId());
        player.setPermissionLevel(old.getPermissionLevel());
        player.setGameMode(old.getGameMode());
        old.attachmentMap().forEach((type, value) -> {
            if (type.copyOnDeath()) player.attachmentMap().put(type, value);
        });
        player.connection = old.connection;
        player.connection.player = player;
        old.discard();
        player.snapTo(SPAWN_X, SPAWN_Y, SPAWN_Z, 0, 0);
        List<ServerPlayer> players = playerList.getPlayers();
        players.set(players.indexOf(old), player);
        overworld().addFreshEntity(player);
        return player;
    }

    /** One tick: queued tasks, payloads from the client, levels (time, entities), then END_SERVER_TICK. */
    public void tick() {
        // Tasks always wait for the next tick here, even when queued from the game thread, unlike
        // Minecraft, where execute on the server thread runs the task at once.
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        // Every client payload is handed to the first listed player, unlike Minecraft, where each
        // payload arrives on its sender's own connection.
        for (CustomPacketPayload payload : Wire.drainServerbound()) {
            if (!playerList.getPlayers().isEmpty()) ServerPlayNetworking.receive(playerList.getPlayers().getFirst(), payload);
        }
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerTickEvents.EndTick l : ServerTickEvents.END_SERVER_TICK.listeners()) l.onEndTick(this);
    }

    /** Runs a command typed by the player (without the slash), printing feedback and errors. */
    public void runCommand(ServerPlayer player, String commandLine) {
        commands.performCommand(player.createCommandSourceStack(), commandLine);
    }

    /** The players leave (DISCONNECT fires), then the world is saved. */
    public void stop() {
        for (ServerPlayer player : playerList.getPlayers()) {
            for (ServerPlayConnectionEvents.Disconnect l : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
                l.onPlayDisconnect(player.connection, this);
            }
            player.markDisconnected();
        }
        // Only level times, weather and attachments are written, so blocks and non-player entities
        // are not kept across a reload, unlike Minecraft's chunk saving.
        JsonObject out = new JsonObject();
        out.addProperty("hardcore", hardcore);
        JsonObject savedLevels = new JsonObject();
        for (ServerLevel level : levels.values()) {
            JsonObject l = new JsonObject();
            l.addProperty("gameTime", level.getGameTime());
            l.addProperty("dayTime", level.getDayTime());
            l.addProperty("raining", level.isRaining());
            l.addProperty("thundering", level.isThundering());
            l.add("attachments", writeAttachments(level));
            savedLevels.add(level.dimension().identifier().toString(), l);
        }
        out.add("levels", savedLevels);
        JsonObject players = obj(save, "players").deepCopy();
        for (ServerPlayer player : playerList.getPlayers()) players.add(player.getUUID().toString(), writePlayer(player));
        out.add("players", players);
        try {
            Files.createDirectories(worldDir);
            Files.writeString(worldDir.resolve("world.json"), new GsonBuilder().setPrettyPrinting().create().toJson(out));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        playerList.getPlayers().clear();
    }

    private JsonObject writePlayer(ServerPlayer player) {
        JsonObject p = new JsonObject();
        p.addProperty("name", player.getScoreboardName());
        p.addProperty("dimension", player.level().dimension().identifier().toString());
        JsonArray pos = new JsonArray();
        pos.add(player.getX());
        pos.add(player.getY());
        pos.add(player.getZ());
        p.add("pos", pos);
        p.addProperty("yRot", player.getYRot());
        // Health is saved as at least 1, so a player saved dead returns alive, unlike Minecraft,
        // which saves the health as it is.
        p.addProperty("health", Math.max(1.0F, player.getHealth()));
        p.addProperty("gameMode", player.getGameMode().getName());
        p.addProperty("selected", player.getInventory().getSelectedSlot());
        JsonArray items = new JsonArray();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) items.add(ItemStack.CODEC.encode(player.getInventory().getItem(i)));
        p.add("inventory", items);
        JsonObject equipment = new JsonObject();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (slot != EquipmentSlot.MAINHAND && !stack.isEmpty()) equipment.add(slot.name(), ItemStack.CODEC.encode(stack));
        }
        p.add("equipment", equipment);
        p.add("attachments", writeAttachments(player));
        return p;
    }

    @SuppressWarnings("unchecked")
    private static JsonObject writeAttachments(AttachmentTarget target) {
        JsonObject out = new JsonObject();
        target.attachmentMap().forEach((type, value) -> {
            Codec<Object> codec = (Codec<Object>) type.persistenceCodec();
            if (codec != null) out.add(type.identifier().toString(), codec.encode(value));
        });
        return out;
    }

    private static void readAttachments(AttachmentTarget target, JsonObject json) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            AttachmentType<?> type = AttachmentRegistry.get(Identifier.parse(e.getKey()));
            if (type == null || type.persistenceCodec() == null) continue;
            try {
                target.attachmentMap().put(type, type.persistenceCodec().decode(e.getValue()));
            } catch (RuntimeException ex) {
                System.err.println("Could not read attachment " + e.getKey() + ": " + ex.getMessage());
            }
        }
    }

    private JsonObject readSave() {
        Path file = worldDir.resolve("world.json");
        try {
            return Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject obj(JsonObject parent, String key) {
        return parent.has(key) ? parent.getAsJsonObject(key) : new JsonObject();
    }

    /** Host: a system message to every player (join and death lines). */
    public void broadcast(Component message) {
        playerList.getPlayers().forEach(p -> p.sendSystemMessage(message));
    }
}
