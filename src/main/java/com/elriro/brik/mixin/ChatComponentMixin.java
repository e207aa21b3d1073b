package com.elriro.brik.mixin;

import com.elriro.brik.client.BrikChat;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Keeps a line added by {@link BrikChat#add} for {@link BrikChat#pendingLifetimeTicks} instead of
 * vanilla's 200 ticks: the line's added time is moved by the difference, so it fades that much later
 * (or sooner).
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {

    @ModifyArg(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/GuiMessage;<init>(ILnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V"),
            index = 0)
    private int brik$keepLine(int addedTime) {
        // 0 means the line is not Brik's: vanilla's time stands.
        int ticks = BrikChat.pendingLifetimeTicks;
        return ticks == 0 ? addedTime : addedTime + ticks - BrikChat.VANILLA_LIFETIME_TICKS;
    }
}
