/*
 * Intercepts chat component clicks before the screen handles them. A run-command click whose value
 * begins with "/voicenote gui " opens a VoiceNotePlayerScreen for the named note instead of
 * running the command; other clicks pass through untouched.
 */
package io.oblavio.voicenote.mixin;

import io.oblavio.voicenote.VoiceNoteManager;
import io.oblavio.voicenote.VoiceNotePlayerScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Screen sınıfı üzerinden chat mesajına tıklama (handleComponentClicked) olaylarını yakalayıp,
 * yerel oynatıcımızı açmak için Mixin tanımlıyoruz.
 */
@Mixin(Screen.class)
public class MixinScreen {

    @Inject(method = "handleComponentClicked", at = @At("HEAD"), cancellable = true)
    private void onHandleComponentClicked(Style style, CallbackInfoReturnable<Boolean> cir) {
        if (style == null || style.m_131182_() == null) return;

        ClickEvent clickEvent = style.m_131182_();
        if (clickEvent.m_130622_() == ClickEvent.Action.RUN_COMMAND) {
            String value = clickEvent.m_130623_();
            if (value.startsWith("/voicenote gui ")) {
                // The rest of the value is the note ID, so "/voicenote gui abc" looks up "abc"
                // among the local notes.
                String noteId = value.substring("/voicenote gui ".length());
                
                // Yerel notlardan ID ye göre notu çek
                VoiceNoteManager.VoiceNote note = VoiceNoteManager.getNote(noteId);
                if (note != null) {
                    // Tıklandığında ses oynatıcı ekranını aç
                    Minecraft.m_91087_().m_91152_(new VoiceNotePlayerScreen(note));
                } else {
                    // An unknown ID only shows the not-found message, and only when a player
                    // exists.
                    if (Minecraft.m_91087_().f_91074_ != null) {
                        Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("voicenote.error.not_found"), true);
                    }
                }
                // Returning true through the cancellable callback ends the original method, so the
                // command is never run, whether or not the note was found.
                cir.setReturnValue(true);
            }
        }
    }
}
