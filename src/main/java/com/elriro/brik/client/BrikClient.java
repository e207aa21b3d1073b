/*
 * Wires up the client side: one end-of-tick handler drives the voice and polls two key bindings,
 * network receivers copy server payloads into BrikClientState, and a disconnect hook wipes that
 * state and the voice. Each speech payload fans out in a fixed order to the floating bubble, chat,
 * the voice and a UI sound chosen by urgency. The brikvoice client command reports voice status,
 * reloads the voice config, or plays a fixed test line through the same bubble, chat and voice
 * path, without the sound.
 */
package com.elriro.brik.client;

import com.elriro.brik.Brik;
import com.elriro.brik.BrikEntities;
import com.elriro.brik.client.hud.BrikStatusHud;
import com.elriro.brik.client.hud.DangerSenseHud;
import com.elriro.brik.client.hud.OreHighlight;
import com.elriro.brik.client.render.BrikRenderer;
import com.elriro.brik.client.screen.BrikScreen;
import com.elriro.brik.client.screen.TalkScreen;
import com.elriro.brik.client.voice.BrikVoice;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.network.BrikNetwork;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public class BrikClient implements ClientModInitializer {
    /**
     * Static fields initialise in textual order, so this category must stay above the two key
     * mappings that pass it in, or they would receive null.
     */
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Brik.id("brik"));

    private static final KeyMapping TALK_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.brik.talk", 86, CATEGORY)); // V

    private static final KeyMapping MENU_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.brik.menu", 66, CATEGORY)); // B

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            BrikVoice.tick(client);
            // The loop drains every press queued this tick, and skipped presses use continue
            // rather than break so they are still consumed instead of firing on a later tick.
            while (TALK_KEY.consumeClick()) {
                if (client.player == null || client.gui.screen() != null) {
                    continue;
                }
                // While he rests, the talk key wakes him; otherwise it opens the talk window.
                if (BrikClientState.resting()) {
                    // The local flag flips at once, so the client stops treating him as resting
                    // without waiting on the server; a second press in the same tick then falls
                    // through to opening the talk window.
                    BrikClientState.setResting(false);
                    ClientPlayNetworking.send(new BrikNetwork.SetRestingPayload(false));
                } else {
                    client.gui.setScreen(new TalkScreen());
                }
            }
            while (MENU_KEY.consumeClick()) {
                if (client.player == null || client.gui.screen() != null) {
                    continue;
                }
                client.gui.setScreen(new BrikScreen());
            }
        });

        EntityRendererRegistry.register(BrikEntities.BRIK, BrikRenderer::new);

        // The danger-sense overlay is layered just after the crosshair, and the status panel just
        // after the hotbar.
        HudElementRegistry.attachElementAfter(VanillaHudElements.CROSSHAIR,
                Brik.id("danger_sense"), new DangerSenseHud());
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR,
                Brik.id("status"), new BrikStatusHud());

        OreHighlight.register();

        // Receivers only overwrite BrikClientState; timestamps come from the client level's game
        // time, and a null level stores 0, which makes those marks count as stale at once.
        ClientPlayNetworking.registerGlobalReceiver(BrikNetwork.StatusPayload.TYPE,
                (payload, context) -> BrikClientState.setStatus(payload));
        ClientPlayNetworking.registerGlobalReceiver(BrikNetwork.RestingPayload.TYPE,
                (payload, context) -> BrikClientState.setResting(payload.resting()));
        ClientPlayNetworking.registerGlobalReceiver(BrikNetwork.OreSensePayload.TYPE,
                (payload, context) -> BrikClientState.setOres(payload.ores(), context.client().level));
        ClientPlayNetworking.registerGlobalReceiver(BrikNetwork.OpenMenuPayload.TYPE,
                (payload, context) -> context.client().gui.setScreen(new BrikScreen()));
        ClientPlayNetworking.registerGlobalReceiver(BrikNetwork.ThreatsPayload.TYPE,
                (payload, context) -> BrikClientState.setThreats(payload.threats(), context.client().level));
        ClientPlayNetworking.registerGlobalReceiver(BrikNetwork.SpeechPayload.TYPE,
                (payload, context) -> {
                    var client = context.client();
                    // Without a level there is no game time to date the bubble's expiry, so the
                    // whole line is dropped, including chat, voice and sound.
                    if (client.level == null) {
                        return;
                    }
                    BrikClientState.setSpeech(payload.entityId(), payload.text(), client.level.getGameTime());
                    // Chat keeps this line for a time sized from its length rather than vanilla's
                    // fixed lifetime.
                    BrikChat.add(client, payload.text(), payload.urgent());
                    BrikVoice.speak(client, payload.entityId(), payload.text(), payload.urgent());
                    // Urgent lines ring a note-block bell; ordinary lines play an amethyst chime.
                    client.getSoundManager().play(payload.urgent()
                            ? SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BELL.value(), 1.4f, 0.9f)
                            : SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, 0.7f));
                });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Cleared on disconnect so marks, status, resting and speech bubbles do not carry over
            // into the next world.
            BrikClientState.clear();
            BrikVoice.clear();
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommands.literal("brikvoice")
                    .executes(context -> {
                        context.getSource().sendFeedback(Component.literal(BrikVoice.status()));
                        // Brigadier treats a positive return as success; the failing branches
                        // below return 0.
                        return 1;
                    })
                    .then(ClientCommands.literal("reload")
                            .executes(context -> {
                                BrikVoice.reload();
                                context.getSource().sendFeedback(
                                        Component.literal("Reloaded config/brik.json. " + BrikVoice.status()));
                                return 1;
                            })
                    )
                    .then(ClientCommands.literal("test")
                            .executes(context -> {
                                var client = context.getSource().getClient();
                                // Searches a box 48 blocks each way around the player and takes
                                // the first Brik found; with no level loaded the search is skipped
                                // and the not-nearby message is shown.
                                BrikEntity brik = client.level == null ? null : client.level.getEntities(
                                        BrikEntities.BRIK,
                                        context.getSource().getPlayer().getBoundingBox().inflate(48.0),
                                        entity -> true
                                ).stream().findFirst().orElse(null);
                                if (brik == null) {
                                    context.getSource().sendFeedback(
                                            Component.literal("Brik needs to be nearby to test his voice."));
                                    return 0;
                                }
                                // With the voice disabled, its status text is shown instead, so
                                // the user learns why nothing would be heard.
                                if (!BrikVoice.enabled()) {
                                    context.getSource().sendFeedback(Component.literal(BrikVoice.status()));
                                    return 0;
                                }
                                String line = "Hah! Can you hear me? Good. Then let's go find trouble.";
                                // The fixed line goes through the same bubble, chat and voice
                                // steps as a received speech payload, so all three can be checked
                                // at once.
                                BrikClientState.setSpeech(brik.getId(), line, client.level.getGameTime());
                                BrikChat.add(client, line, false);
                                BrikVoice.speak(client, brik.getId(), line, false);
                                return 1;
                            })
                    ));
        });
    }
}
