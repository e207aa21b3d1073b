package com.elriro.brik.companion;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.progression.BrikForm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Brik's body and what happens when it breaks.
 *
 * <ul>
 *   <li><b>Totem of Undying</b> — hand one to Brik and he carries it. When his body breaks,
 *       it is spent instead: he stays up at half health with the totem's particles and sound.</li>
 *   <li><b>The Fracture</b> — without a totem Brik fractures into a Wisp and reforms into his
 *       form after the world setting's reform time — or sooner, when the player sleeps through
 *       the night, or when he is rekindled with his form's metal.</li>
 *   <li><b>Sundering</b> — in worlds whose setting sunders, a fractured Brik above Wisp also
 *       loses the form he was carrying and reforms as a lower one; winning the lost form back
 *       only needs the attunement bar half full, then its offering again.</li>
 * </ul>
 */
public final class Vitality {
    private Vitality() {}

    /** A fractured Brik reforms if the player woke within this window. */
    private static final int WAKE_CHECK_TICKS = 40; // 2s
    /**
     * Player UUID to the game time they woke. A mark older than WAKE_CHECK_TICKS is discarded in
     * tick.
     */
    private static final Map<UUID, Long> WOKE_AT = new HashMap<>();

    /** Called when Brik's body hits zero. Either the totem pops and he lives, or he fractures. */
    public static void onBodyBroken(ServerPlayer player, BrikEntity brik) {
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        ServerLevel level = (ServerLevel) brik.level();
        double y = brik.getY() + brik.getBbHeight() / 2.0;

        if (data.totem()) {
            // The totem flag is cleared first, so each carried totem saves him only once.
            player.setAttached(BrikAttachments.BRIK_DATA, data.withTotem(false));
            // He survives at half of max health, not full.
            brik.setHealth(brik.getMaxHealth() / 2f);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                brik.getX(), y, brik.getZ(), 60, 0.5, 0.8, 0.5, 0.5);
            level.playSound(null, brik.getX(), y, brik.getZ(),
                SoundEvents.TOTEM_USE, SoundSource.NEUTRAL, 1.0f, 1.0f);
            CompanionManager.say(player, brik, BrikLines.totemUsed(player.getRandom()), true);
            BrikBrain.recordEvent(player,
                "Brik's body was beaten, but the Totem of Undying the player gave him saved him");
            return;
        }

        WorldSetting setting = WorldSetting.get(level.getServer());
        BrikForm lost = data.form();
        // Only a form above Wisp has anything left to sunder.
        boolean sundered = setting.sunders() && lost.tier() > BrikForm.WISP.tier();
        // Only the data is sundered. The lowered form is what reform later restores.
        if (sundered) data = data.sundered();
        long reformAt = level.getGameTime() + setting.reformTicks();
        // The reform time is stored with the sundered data, so one write keeps both together.
        player.setAttached(BrikAttachments.BRIK_DATA, data.withFracturedUntil(reformAt));

        brik.breakOff();
        // Only the entity becomes a Wisp. The data keeps the form he will reform into.
        brik.setForm(BrikForm.WISP);
        // The body blows apart in iron nuggets and sparks.
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, Items.IRON_NUGGET),
            brik.getX(), y, brik.getZ(), 40, 0.4, 0.6, 0.4, 0.15);
        level.sendParticles(ParticleTypes.END_ROD,
            brik.getX(), y, brik.getZ(), 25, 0.4, 0.6, 0.4, 0.05);
        level.playSound(null, brik.getX(), y, brik.getZ(),
            SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.NEUTRAL, 1.0f, 0.7f);
        // A reform time up to 1200 ticks (60 s) is spoken as "a minute". Any longer time is spoken
        // as "about five minutes", whatever its actual length.
        String minutes = setting.reformTicks() <= 20 * 60 ? "a minute" : "about five minutes";
        if (sundered) {
            CompanionManager.say(player, brik,
                BrikLines.sundered(player.getRandom(), lost, data.form()), true);
            BrikBrain.recordEvent(player,
                "Brik's body was beaten and he fractured back into a wisp. This world is Brutal, so he was "
                    + "sundered and lost his " + lost.displayName() + " form: he'll reform as a "
                    + data.form().displayName() + " in " + minutes + ", or sooner if the player sleeps or "
                    + "rekindles him with " + metalName(data.form()) + ". Winning the " + lost.displayName()
                    + " form back only needs the attunement bar half full, then its offering again");
        } else {
            CompanionManager.say(player, brik, BrikLines.fractured(player.getRandom()), true);
            BrikBrain.recordEvent(player,
                "Brik's body was beaten and he fractured back into a wisp; he'll reform in " + minutes
                    + ", or sooner if the player sleeps or rekindles him with " + metalName(data.form()));
        }
    }

    /** Reforms a fractured Brik when the player wakes in daylight or when the fracture runs out. */
    public static void tick(ServerPlayer player, BrikEntity brik) {
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        Long woke = WOKE_AT.get(player.getUUID());
        long now = player.level().getGameTime();
        // Stale wake marks are cleared before the fractured check, so they expire even when Brik
        // is whole.
        if (woke != null && now - woke > WAKE_CHECK_TICKS) {
            WOKE_AT.remove(player.getUUID());
            woke = null;
        }
        if (!data.fractured()) return;
        // Waking while it is still dark does not reform him. The mark then just runs out after 40
        // ticks.
        if (woke != null && !player.level().isDarkOutside()) {
            WOKE_AT.remove(player.getUUID());
            reform(player, brik,
                BrikLines.reformedSlept(player.getRandom()));
        } else if (now >= data.fracturedUntil()) {
            reform(player, brik, BrikLines.reformedRested(player.getRandom()));
        }
    }

    /** Mark that this player just got up — a fractured Brik will reform with them. */
    public static void onPlayerWoke(ServerPlayer player) {
        WOKE_AT.put(player.getUUID(), player.level().getGameTime());
    }

    /**
     * Handle the two ways the player can help a broken body: giving a Totem of Undying, or
     * rekindling a fractured Brik with his form's metal. Returns {@code true} if the use was
     * handled.
     */
    public static boolean tryUse(ServerPlayer player, BrikEntity brik, ItemStack stack) {
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);

        // A totem is always handled here, even while Brik is fractured.
        if (stack.is(Items.TOTEM_OF_UNDYING)) {
            if (data.totem()) {
                CompanionManager.say(player, brik,
                    "I'm already carrying one, brother. Keep that for yourself.", false);
            } else {
                // The totem is taken from the stack before the flag is set.
                stack.consume(1, player);
                player.setAttached(BrikAttachments.BRIK_DATA, data.withTotem(true));
                CompanionManager.say(player, brik,
                    BrikLines.totemGiven(player.getRandom()), false);
                BrikBrain.recordEvent(player, "The player gave Brik a Totem of Undying to carry");
            }
            return true;
        }

        // When Brik is whole, any other item falls through to other handlers.
        if (!data.fractured()) return false;
        // A form with no rekindle item cannot be rekindled, only waited out or slept off.
        if (data.form().rekindleItem() != null && stack.is(data.form().rekindleItem())) {
            stack.consume(1, player);
            reform(player, brik,
                BrikLines.reformedRekindled(player.getRandom()));
            return true;
        }
        // A broken Brik answers every other use with what he is waiting on.
        CompanionManager.say(player, brik,
            "I'm in pieces, brother. Give me " + metalName(data.form()) + ", or let me rest.", false);
        // While fractured, every other use is consumed here.
        return true;
    }

    private static void reform(ServerPlayer player, BrikEntity brik, String line) {
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA)
            .withFracturedUntil(0);
        player.setAttached(BrikAttachments.BRIK_DATA, data);
        brik.setForm(data.form());
        // Reforming always restores full health, unlike the totem's half.
        brik.setHealth(brik.getMaxHealth());
        ServerLevel level = (ServerLevel) brik.level();
        double y = brik.getY() + brik.getBbHeight() / 2.0;
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
            brik.getX(), y, brik.getZ(), 40, 0.5, 0.8, 0.5, 0.3);
        level.playSound(null, brik.getX(), y, brik.getZ(),
            SoundEvents.BEACON_POWER_SELECT, SoundSource.NEUTRAL, 0.8f, 1.1f);
        CompanionManager.say(player, brik, line, false);
        BrikBrain.recordEvent(player, "Brik reformed into his " + data.form().displayName() + " form");
    }

    /** Seconds left before a fractured Brik reforms on his own (0 = not fractured). */
    public static int secondsToReform(ServerPlayer player) {
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        if (!data.fractured()) return 0;
        // Integer division truncates: 1210 ticks left gives 60. Under 20 ticks left, or overdue,
        // still shows 1, so a fractured Brik never reads 0.
        return (int) Math.max(1, (data.fracturedUntil() - player.level().getGameTime()) / 20L);
    }

    private static String metalName(BrikForm form) {
        // Forms not listed, such as Wisp, fall back to "some metal".
        return switch (form) {
            case SPARK -> "a copper ingot";
            case WRAITH_WARRIOR -> "an iron ingot";
            case ASCENDANT -> "a diamond";
            case BARBARIAN, LEGEND -> "netherite scrap";
            default -> "some metal";
        };
    }
}
