// Stand-in for Fabric Loader and the game's launcher: loads the mods named in fabric.mod.json, runs an
// integrated server with one operator player and the client beside it, and plays a player's console input.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * {@code Start [--tps N] WORLD_FOLDER}: reads one action a line from standard input, one line a tick;
 * {@code wait N} holds the next line for N ticks. The end of the input quits, as {@code quit} does.
 */
public final class Start {
    private static final String QUIT = "quit";
    private static final double REACH = 6.0;
    private static boolean loaded;

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        int tps = 20;
        Path world = Path.of("world");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--tps")) tps = Integer.parseInt(args[++i]);
            else world = Path.of(args[i]);
        }
        run(world, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), tps);
        System.exit(0);
    }

    /** Plays the game on {@code world} until the input says quit or ends, then saves. */
    public static void run(Path world, BufferedReader in, int tps) throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // The input closed: quit below.
            }
            lines.add(QUIT);
        }, "Console input");
        reader.setDaemon(true);
        reader.start();

        // Like the game, a process loads its mods once, however many worlds it then opens.
        if (!loaded) {
            loadEntrypoints("main");
            loadEntrypoints("client");
            loaded = true;
        }
        MinecraftServer server = new MinecraftServer(world);
        ServerPlayer player = server.addPlayer("Player");
        Minecraft client = new Minecraft(server, player);

        long tickNanos = 1_000_000_000L / tps;
        long next = System.nanoTime();
        int waiting = 0;
        while (true) {
            if (waiting > 0) {
                waiting--;
            } else {
                String line = lines.poll();
                if (line != null) {
                    line = line.strip();
                    if (line.equals(QUIT)) break;
                    if (!line.isEmpty()) {
                        Console.line("input", line);
                        // The player object is new after each respawn.
                        waiting = apply(line, server, server.getPlayerList().getPlayers().getFirst(), client);
                    }
                }
            }
            server.tick();
            client.tick();
            next += tickNanos;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            else next = System.nanoTime();
        }
        client.disconnect();
        server.stop();
        Console.line("system", "Saved the world and quit.");
    }

    /** Applies one line of input; returns how many ticks to wait before the next. */
    private static int apply(String line, MinecraftServer server, ServerPlayer player, Minecraft client) {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (line.startsWith("/")) {
            // Client commands are tried first, as the game does.
            if (!client.runClientCommand(line.substring(1))) server.runCommand(player, line.substring(1));
            return 0;
        }
        boolean done = switch (words[0]) {
            case "key" -> client.pressKey(rest);
            case "type" -> client.typeText(rest);
            case "enter" -> client.pressEnter();
            case "escape" -> client.pressEscape();
            case "click" -> client.clickButton(rest);
            case "use" -> use(player);
            case "slot" -> {
                if (!rest.strip().matches("[1-9]")) yield false;
                player.getInventory().setSelectedSlot(Integer.parseInt(rest.strip()) - 1);
                yield true;
            }
            case "sleep" -> player.trySleep();
            case "print" -> {
                client.printScreen();
                yield true;
            }
            case "render" -> {
                client.printRender();
                yield true;
            }
            case "wait" -> rest.strip().matches("\\d+");
            default -> false;
        };
        if (!done) Console.line("error", "Can't do that: " + line);
        return done && words[0].equals("wait") ? Integer.parseInt(rest.strip()) : 0;
    }

    /** Turns to the nearest entity within reach and, sneaking, right-clicks it with the held item. */
    private static boolean use(ServerPlayer player) {
        Entity target = null;
        for (Entity entity : player.level().allEntities()) {
            if (entity != player && entity.isAlive() && entity.distanceTo(player) <= REACH
                    && (target == null || entity.distanceTo(player) < target.distanceTo(player))) target = entity;
        }
        if (target == null) return false;
        Vec3 look = target.position().add(0, target.getBbHeight() / 2, 0).subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(look.y, look.horizontalDistance())));
        player.setShiftKeyDown(true);
        player.interactOn(target, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        return true;
    }

    /** Creates each entrypoint class of the given kind named in the fabric.mod.json files on the class path. */
    static void loadEntrypoints(String kind) throws Exception {
        for (URL url : Collections.list(Start.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                if (entrypoint instanceof ModInitializer main) main.onInitialize();
                if (entrypoint instanceof ClientModInitializer clientMain) clientMain.onInitializeClient();
            }
        }
    }
}
