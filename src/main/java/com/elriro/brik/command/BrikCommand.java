/*
 * Builds and registers the /brik command tree with Brigadier. The difficulty and callme branches
 * are assembled first, with one child literal per WorldSetting or Kin constant, and then attached
 * with the fixed subcommands under the single "brik" root. Only the branches marked with CHEATS
 * are gated; the bare difficulty query, callme, ai, reload, rest, call and oresense stay open.
 * Executors that act on a player resolve it with getPlayerOrException, so from a non-player source
 * they fail with a command syntax error. Executors return 1 when something changed and 0 when the
 * request was a no-op.
 */
package com.elriro.brik.command;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.companion.CompanionManager;
import com.elriro.brik.companion.Kin;
import com.elriro.brik.companion.Resting;
import com.elriro.brik.companion.SparkAbilities;
import com.elriro.brik.companion.WorldSetting;
import com.elriro.brik.progression.BrikForm;
import com.elriro.brik.progression.Progression;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code /brik} commands. Summon, attune, form, dragon, reset and changing the world
 * difficulty require cheats; the rest are open to every player.
 */
public final class BrikCommand {
    private BrikCommand() {}

    /**
     * Gamemaster permission level, shared by every gated literal through requires; a literal
     * without requires inherits no gate from its siblings.
     */
    private static final Predicate<CommandSourceStack> CHEATS = Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);

    /** Sets Ore Sense to {@code on}, or toggles it when {@code on} is null. */
    private static int oreSense(CommandSourceStack source, Boolean on) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // With a null argument, the stored flag is read and inverted, so stored true gives false.
        // getAttachedOrCreate supplies default data for a player who has none yet.
        boolean enable = on != null ? on : !player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).oreSense();
        SparkAbilities.setOreSense(player, enable, true);
        source.sendSuccess(() -> Component.literal("Ore Sense is now " + (enable ? "on." : "off.")), false);
        return 1;
    }

    /**
     * Looked up by WorldSetting ordinal in describe, so the entries must follow the enum's
     * declaration order with exactly one per constant. If a constant is added without an entry
     * here, describe throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] SETTING_EFFECTS = {
            "a fractured Brik reforms after 1 minute and never loses a form.",
            "a fractured Brik reforms after 5 minutes and never loses a form.",
            "a fractured Brik reforms after 5 minutes, and every fracture sunders him: he loses his highest form.",
    };

    private static Component describe(WorldSetting setting) {
        return Component.literal(setting.displayName() + ": " + SETTING_EFFECTS[setting.ordinal()]);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The bare literal only reports the current setting and has no requires, so any player can
        // query it; only the setter children added below are gated.
        LiteralArgumentBuilder<CommandSourceStack> difficulty = Commands.literal("difficulty")
                .executes(context -> {
                    WorldSetting setting = WorldSetting.get(context.getSource().getServer());
                    context.getSource().sendSuccess(() -> Component.literal("This world is ").append(describe(setting)), false);
                    return 1;
                });
        for (WorldSetting setting : WorldSetting.values()) {
            // Each child literal takes its name from setting.id() and captures its own setting in
            // the lambda. The true passed to sendSuccess broadcasts the change to other operators,
            // unlike the read-only replies.
            difficulty.then(Commands.literal(setting.id()).requires(CHEATS).executes(context -> {
                WorldSetting.set(context.getSource().getServer(), setting);
                context.getSource().sendSuccess(() -> Component.literal("Brik's world is now ").append(describe(setting)), true);
                return 1;
            }));
        }

        // Shows or changes what Brik calls the player.
        LiteralArgumentBuilder<CommandSourceStack> callMe = Commands.literal("callme")
                .executes(context -> {
                    Kin kin = Kin.get(context.getSource().getPlayerOrException());
                    // The hint text names its choices by hand rather than from Kin.values(), so it
                    // must be edited when the Kin constants change.
                    context.getSource().sendSuccess(() -> Component.literal("Brik calls you " + kin.id() + ". Change it with /brik callme brother, sister or shieldmate."), false);
                    return 1;
                });
        for (Kin kin : Kin.values()) {
            // No requires here, so every player may choose their own kin; the change applies only
            // to the player who ran the command.
            callMe.then(Commands.literal(kin.id()).executes(context -> {
                Kin.set(context.getSource().getPlayerOrException(), kin, true);
                context.getSource().sendSuccess(() -> Component.literal("Brik now calls you " + kin.id() + "."), false);
                return 1;
            }));
        }

        dispatcher.register(Commands.literal("brik")
                .then(difficulty)
                .then(Commands.literal("summon").requires(CHEATS).executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Met is set and the resting flag cleared and synced before
                    // CompanionManager.summon runs, so the player's state is already out of rest
                    // when the summon happens.
                    player.setAttached(BrikAttachments.BRIK_DATA,
                            player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).withMet(true));
                    player.setAttached(BrikAttachments.BRIK_RESTING, false);
                    Resting.sync(player);
                    CompanionManager.summon(player);
                    context.getSource().sendSuccess(() -> Component.literal("Brik has been summoned."), false);
                    return 1;
                }))
                .then(Commands.literal("attune").requires(CHEATS).executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    boolean filled = Progression.fillAttunement(player);
                    context.getSource().sendSuccess(() -> Component.literal(
                            filled ? "Attunement filled. Make the offering to finish the change."
                                   : "Brik has no further form to attune toward yet."), false);
                    // Returning 0 when nothing was filled lets command blocks and execute store
                    // tell a no-op from a success.
                    return filled ? 1 : 0;
                }))
                .then(Commands.literal("form").requires(CHEATS)
                        .then(Commands.argument("tier", IntegerArgumentType.integer(1, BrikForm.HIGHEST_AVAILABLE.tier()))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    BrikForm form = BrikForm.byTier(IntegerArgumentType.getInteger(context, "tier"));
                                    Progression.setForm(player, form);
                                    context.getSource().sendSuccess(() -> Component.literal("Brik is now in his " + form.displayName() + " form."), false);
                                    return 1;
                                })))
                .then(Commands.literal("dragon").requires(CHEATS).executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    Progression.markDragonSlain(player);
                    context.getSource().sendSuccess(() -> Component.literal("The Ender Dragon counts as defeated with Brik at your side."), false);
                    return 1;
                }))
                .then(Commands.literal("ai").executes(context -> {
                    // No player is needed, so this and reload also work from the server console.
                    context.getSource().sendSuccess(() -> Component.literal(BrikBrain.status()), false);
                    return 1;
                }))
                .then(Commands.literal("reload").executes(context -> {
                    BrikBrain.reload();
                    context.getSource().sendSuccess(() -> Component.literal(
                            "Reloaded config/brik.json. " + BrikBrain.status()), false);
                    return 1;
                }))
                .then(Commands.literal("rest").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Only the already-resting case replies here; on success this executor sends
                    // no message of its own.
                    if (Resting.isResting(player)) {
                        context.getSource().sendSuccess(() -> Component.literal("Brik is already resting."), false);
                        return 0;
                    }
                    Resting.rest(player, true);
                    return 1;
                }))
                .then(Commands.literal("call").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Mirrors rest: calling a Brik who is not resting returns 0 without calling
                    // Resting.call.
                    if (!Resting.isResting(player)) {
                        context.getSource().sendSuccess(() -> Component.literal("Brik is already with you."), false);
                        return 0;
                    }
                    Resting.call(player, true);
                    return 1;
                }))
                .then(callMe)
                // Without an argument Ore Sense is toggled.
                .then(Commands.literal("oresense")
                        .executes(context -> oreSense(context.getSource(), null))
                        .then(Commands.literal("on").executes(context -> oreSense(context.getSource(), true)))
                        .then(Commands.literal("off").executes(context -> oreSense(context.getSource(), false))))
                .then(Commands.literal("reset").requires(CHEATS).executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Dismissal and forgetting progression come before the attachments are
                    // replaced with BrikData.NEW and resting false, and the closing sync sends the
                    // cleared resting state.
                    CompanionManager.dismiss(player);
                    Progression.forget(player);
                    // Clear all of Brik's data so the player meets him fresh.
                    player.setAttached(BrikAttachments.BRIK_DATA, BrikAttachments.BrikData.NEW);
                    player.setAttached(BrikAttachments.BRIK_RESTING, false);
                    Resting.sync(player);
                    context.getSource().sendSuccess(() -> Component.literal("Brik is gone. He'll find you again on the next night."), false);
                    return 1;
                })));
    }
}
