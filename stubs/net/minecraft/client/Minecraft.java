// Stand-in for Minecraft: the client beside the integrated server: its level mirrors the player's server
// level, payloads arrive through standin.Wire, and the start drives input and prints through host methods.
package net.minecraft.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

import standin.Console;
import standin.Wire;

public class Minecraft {
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;
    private static @Nullable Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    private final SoundManager soundManager = new SoundManager();
    private final MinecraftServer server;
    private ServerPlayer serverPlayer;
    private boolean disconnected;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Queue<Runnable> afterSync = new ConcurrentLinkedQueue<>();
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    /** Client copy to server entity, in level order. */
    private final Map<Entity, Entity> mirror = new LinkedHashMap<>();

    public Minecraft(MinecraftServer server, ServerPlayer player) {
        instance = this;
        this.server = server;
        this.serverPlayer = player;
        syncEntities();
        for (ClientCommandRegistrationCallback c : ClientCommandRegistrationCallback.EVENT.listeners()) {
            c.register(commands, new CommandBuildContext() { });
        }
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Runs the task at the start of the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs the task in the next client tick, once the client's entities are synced. */
    public void afterSync(Runnable task) {
        afterSync.add(task);
    }

    /** Host: one client tick, after the server's. */
    public void tick() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        for (CustomPacketPayload p : Wire.drainClientbound()) if (!disconnected) ClientPlayNetworking.receive(p, this);
        syncEntities();
        for (Runnable r; (r = afterSync.poll()) != null; ) r.run();
        // Client copies tick, then take the server's position again: the server's movement is the truth.
        mirror.forEach((copy, from) -> {
            if (copy != player && !copy.isRemoved()) {
                copy.tick();
                copyPosition(from, copy);
            }
        });
        soundManager.tick();
        for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(this);
        // A frame: the open screen updates its widgets as it draws, before the player can click them.
        if (gui.screen() != null) gui.screen().extractRenderState(new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT), 0, 0, 1.0F);
    }

    /** Keeps a client copy of each entity of the player's server level: same id and type, position and synced data. */
    private void syncEntities() {
        if (disconnected) return;
        ServerPlayer sp = server.getPlayerList().getPlayer(serverPlayer.getUUID());
        if (sp != null) serverPlayer = sp;
        if (level == null || player == null || level.source != serverPlayer.level() || player.source != serverPlayer) {
            if (level != null) level.allEntities().forEach(Entity::discard);
            level = new ClientLevel(serverPlayer.level());
            player = new LocalPlayer(level, serverPlayer);
            level.addFreshEntity(player);
        }
        mirror.clear();
        for (Entity from : List.copyOf(serverPlayer.level().allEntities())) {
            if (from.isRemoved()) continue;
            Entity copy = from == serverPlayer ? player : level.getEntity(from.getId());
            if (copy == null) {
                copy = from.getType().create(level, EntitySpawnReason.LOAD);
                if (copy == null) continue;
                copy.setId(from.getId());
                copy.setUUID(from.getUUID());
                copyPosition(from, copy);
                level.addFreshEntity(copy);
            }
            copyPosition(from, copy);
            copy.getEntityData().assignValues(from.getEntityData());
            mirror.put(copy, from);
        }
        for (Entity e : List.copyOf(level.allEntities())) {
            if (!mirror.containsKey(e)) {
                e.discard();
                level.allEntities().remove(e);
            }
        }
    }

    private static void copyPosition(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setDeltaMovement(from.getDeltaMovement());
    }

    /** Host: fires the disconnect event and leaves the world. */
    public void disconnect() {
        for (ClientPlayConnectionEvents.Disconnect l : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
            l.onPlayDisconnect(new ClientPacketListener(), this);
        }
        gui.setScreen(null);
        disconnected = true;
        mirror.clear();
        level = null;
        player = null;
    }

    /** Host: runs a client command (no slash) if its first word is one; false if the client doesn't know it. */
    public boolean runClientCommand(String line) {
        if (commands.getRoot().getChild(line.split(" ", 2)[0]) == null) return false;
        try {
            commands.execute(line, new FabricClientCommandSource(this));
        } catch (CommandSyntaxException e) {
            Console.line("error", e.getMessage());
            if (e.getContext() != null) Console.line("error", e.getContext());
        }
        return true;
    }

    /** Host: a press of the key mapping with this name; false if there is none. */
    public boolean pressKey(String mappingName) {
        for (KeyMapping k : KeyMapping.ALL) {
            if (k.getName().equals(mappingName)) {
                k.click();
                return true;
            }
        }
        return false;
    }

    public boolean typeText(String text) {
        return gui.screen() != null && gui.screen().typeText(text);
    }

    public boolean pressEnter() {
        return gui.screen() != null && gui.screen().keyPressed(new KeyEvent(KeyEvent.ENTER, 0, 0));
    }

    public boolean pressEscape() {
        return gui.screen() != null && gui.screen().keyPressed(new KeyEvent(KeyEvent.ESCAPE, 0, 0));
    }

    public boolean clickButton(String label) {
        return gui.screen() != null && gui.screen().clickButton(label);
    }

    /** Host: prints the mods' HUD elements and the open screen as drawn. */
    public void printScreen() {
        if (player != null) {
            for (HudElementRegistry.Entry e : HudElementRegistry.ELEMENTS) {
                if (e.element() == null) continue;
                GuiGraphicsExtractor g = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
                e.element().extractRenderState(g, DeltaTracker.ONE);
                print("hud", e.id() + (g.record.isEmpty() ? ": nothing drawn" : ":"), g.record);
            }
        }
        Screen screen = gui.screen();
        if (screen == null) {
            Console.line("screen", "no screen open");
            return;
        }
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        screen.extractRenderState(g, 0, 0, 1.0F);
        print("screen", "\"" + screen.getTitle().getString() + "\" (" + screen.getClass().getSimpleName() + "), "
                + GUI_WIDTH + "x" + GUI_HEIGHT + ":", g.record);
    }

    /** Host: prints what the entity renderers and the level's gizmos would draw. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void printRender() {
        if (level == null) {
            Console.line("render", "no level");
            return;
        }
        for (Entity e : level.allEntities()) {
            EntityRendererProvider<?> provider = EntityRendererRegistry.PROVIDERS.get(e.getType());
            if (provider == null) continue;
            EntityRenderer r = renderers.computeIfAbsent(e.getType(), t -> provider.create(new EntityRendererProvider.Context()));
            for (Object line : r.describe(e)) Console.line("render", (String) line);
        }
        Gizmos.FRAME.clear();
        for (LevelRenderEvents.BeforeGizmos l : LevelRenderEvents.BEFORE_GIZMOS.listeners()) {
            l.beforeGizmos(new LevelRenderEvents.Context());
        }
        for (Gizmos.Gizmo g : Gizmos.FRAME) Console.line("render", "gizmo " + g);
        Gizmos.FRAME.clear();
    }

    private static void print(String kind, String head, List<String> lines) {
        Console.line(kind, head);
        for (String l : lines) Console.line(kind, "  " + l);
    }

    /** Host: the class-path resource assets/NS/DIR PATH EXT of an id, or null if there is none. */
    public static @Nullable URL asset(Identifier id, String dir, String ext) {
        return Minecraft.class.getClassLoader().getResource(
                "assets/" + id.getNamespace() + "/" + dir + id.getPath() + ext);
    }
}
