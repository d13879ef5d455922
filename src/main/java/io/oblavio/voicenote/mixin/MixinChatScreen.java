/*
 * Mixes into the chat screen so that, after its init method, the chat input is narrowed and a
 * small button is placed at the bottom-right corner; clicking it opens VoiceNoteRecordScreen with
 * this chat screen as its parent.
 */
package io.oblavio.voicenote.mixin;

import io.oblavio.voicenote.VoiceNoteRecordScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatScreen.class)
public class MixinChatScreen extends Screen {
    @Shadow
    protected EditBox f_95573_;
    
    private Button micButton;

    protected MixinChatScreen(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        // Chat kutusunun genişliğini düğme eklemek için hafifçe daralt
        if (this.f_95573_ != null) {
            // Narrowing by 32 leaves room for the 22-wide button placed 26 from the right edge.
            this.f_95573_.m_93674_(this.f_96543_ - 32);
        }

        // Mikrofon butonunu en alt kutunun tam yanına ekle
        int micX = this.f_96543_ - 26;
        int micY = this.f_96544_ - 22;
        
        this.micButton = this.m_142416_(Button.m_253074_(Component.m_237113_("🎙"), button -> {
            // Cast through Object because the mixin class is not statically a ChatScreen.
            Minecraft.m_91087_().m_91152_(new VoiceNoteRecordScreen((ChatScreen) (Object) this));
        }).m_252987_(micX, micY, 22, 20).m_253136_());
    }
}
