package com.elriro.brik.companion;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.network.BrikNetwork;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * Sending Brik to rest and calling him back. The resting state is stored on the player and synced to the
 * client.
 */
public final class Resting {
    private Resting() {}

    public static boolean isResting(ServerPlayer player) {
        // Unset counts as not resting.
        return Boolean.TRUE.equals(player.getAttachedOrElse(BrikAttachments.BRIK_RESTING, false));
    }

    /** Sends Brik to rest; does nothing if he is already resting or isn't out. */
    public static void rest(ServerPlayer player, boolean speak) {
        BrikEntity brik = CompanionManager.get(player);
        if (isResting(player) || brik == null) {
            return;
        }
        // The flag is set before beginRest and synced after it.
        player.setAttached(BrikAttachments.BRIK_RESTING, true);
        if (speak) {
            CompanionManager.say(player, brik, BrikLines.rest(player.getRandom()), false);
        }
        brik.beginRest();
        sync(player);
        player.sendSystemMessage(Component.literal("Brik is resting. Press ")
                .append(Component.keybind("key.brik.talk"))
                .append(" to call him back.")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    /** Wakes Brik and summons him; if he wasn't resting, returns the current Brik. */
    public static @Nullable BrikEntity call(ServerPlayer player, boolean greet) {
        if (!isResting(player)) {
            return CompanionManager.get(player);
        }
        // The flag is cleared and synced before the summon.
        player.setAttached(BrikAttachments.BRIK_RESTING, false);
        sync(player);
        BrikEntity brik = CompanionManager.summon(player);
        if (greet) {
            CompanionManager.say(player, brik, BrikLines.called(player.getRandom()), false);
        }
        return brik;
    }

    public static void sync(ServerPlayer player) {
        // Sends the stored value, so it can be called at any time to resync the client.
        ServerPlayNetworking.send(player, new BrikNetwork.RestingPayload(isResting(player)));
    }
}
