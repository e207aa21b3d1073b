/*
 * Drives BrikVoice's private enqueue through reflection with seven clips of known sizes, ticking
 * the client's sound manager and BrikVoice together. Which clips played is read back from the
 * "streamed N bytes" lines printed to System.out. The expected list shows that a third waiting
 * line pushes out the oldest waiting one, and that an urgent line stops the clip that is playing
 * and drops the one waiting.
 */
package com.elriro.brik.client.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elriro.brik.progression.BrikForm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The queue rules: at most two lines wait behind the one playing, and an urgent line cuts in. */
class BrikVoiceTest {
    @Test
    void atMostTwoWaitAndUrgentLinesCutIn(@TempDir Path world) throws Exception {
        MinecraftServer server = new MinecraftServer(world);
        Minecraft client = new Minecraft(server, server.addPlayer("Player"));
        // Pending is a private nested class, so both it and enqueue are reached by reflection. The
        // constructor is called with an id, a position, a clip, a form and a time.
        Class<?> pendingType = Class.forName(BrikVoice.class.getName() + "$Pending");
        Constructor<?> pending = pendingType.getDeclaredConstructors()[0];
        Method enqueue = BrikVoice.class.getDeclaredMethod("enqueue", Minecraft.class, pendingType, boolean.class);
        pending.setAccessible(true);
        enqueue.setAccessible(true);
        // Empties the static queue so clips from other tests do not play here.
        BrikVoice.clear();

        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Playback is only visible as printed lines, so System.out is captured; the finally block
        // restores it even if a tick throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // Each line is told apart by its length: line n is n x 1000 bytes, a tenth of a second per 1000.
            for (int n : new int[] {1, 2, 3, 4, 5, 6, 7}) {
                var clip = new PcmClip(new AudioFormat(5000, 16, 1, true, false), new byte[n * 1000]);
                var line = pending.newInstance(-1, Vec3.ZERO, clip, BrikForm.WISP, System.currentTimeMillis());
                // Only the seventh clip is passed as urgent.
                enqueue.invoke(null, client, line, n == 7);
                if (n == 4) {
                    // 100 ticks is far more than the 0.8 s, or 16 ticks, that clips 1, 3 and 4
                    // take, so the queue is empty before clip 5 arrives.
                    for (int tick = 0; tick < 100; tick++) { // 1 plays, 2 is dropped, 3 and 4 follow
                        client.getSoundManager().tick();
                        BrikVoice.tick(client);
                    }
                }
            }
            for (int tick = 0; tick < 100; tick++) { // 7 cut 5 off and dropped 6
                client.getSoundManager().tick();
                BrikVoice.tick(client);
            }
        } finally {
            System.setOut(console);
        }
        // The size in thousands of bytes identifies each clip.
        List<String> played = Pattern.compile("streamed (\\d+)000 bytes").matcher(printed.toString()).results()
                .map(m -> m.group(1)).toList();
        assertEquals(List.of("1", "3", "4", "5", "7"), played, printed.toString());
    }
}
