/*
 * Hooks the client so VoiceNoteManager is set up after construction, and at the head of every tick
 * the two keys named in VoiceNoteConfig are polled directly. Each key is edge-detected against its
 * state on the previous tick. The record key works as hold-to-record and sends the note on
 * release, and the play key plays the last note once per press. The hold flag and start time live
 * in VoiceNoteClient, which lets the 120-second limit stop a recording that is still held.
 */
package io.oblavio.voicenote.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import io.oblavio.voicenote.Constants;
import io.oblavio.voicenote.VoiceNoteClient;
import io.oblavio.voicenote.VoiceNoteConfig;
import io.oblavio.voicenote.VoiceNoteManager;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MixinMinecraft {

    // Bir önceki tick'teki tuş durumlarını takip etmek için
    private boolean lastRecordKeyState = false;
    private boolean lastPlayLastKeyState = false;

    @Inject(at = @At("TAIL"), method = "<init>")
    private void init(CallbackInfo info) {
        Constants.LOG.info("VoiceNote Minecraft Client initialized.");
        VoiceNoteManager.init();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        // Oyuncu yoksa veya bir ekran açıksa çalışma
        if (Minecraft.m_91087_().f_91074_ == null || Minecraft.m_91087_().f_91080_ != null) {
            // If a screen opens during a held recording, the recording is stopped and its result
            // is dropped, not sent.
            if (VoiceNoteClient.isHoldingRecord) {
                VoiceNoteClient.isHoldingRecord = false;
                VoiceNoteManager.stopRecordingAndGet();
            }
            // Resetting to false means a key still held when the screen closes counts as a new
            // press on the next tick.
            lastRecordKeyState = false;
            lastPlayLastKeyState = false;
            return;
        }

        // Dinamik tuşları al
        boolean recordDown = false;
        String recordKeyName = VoiceNoteConfig.instance.recordKey;
        // key.keyboard.unknown is the unbound value stored by the settings screen, so such a key
        // is never polled.
        if (recordKeyName != null && !recordKeyName.equals("key.keyboard.unknown")) {
            try {
                InputConstants.Key rKey = InputConstants.m_84851_(recordKeyName);
                // Keys equal to InputConstants.f_84822_ or with a value below 32 count as not
                // pressed, as does any name that throws while parsing.
                if (rKey != InputConstants.f_84822_ && rKey.m_84873_() >= 32) {
                    recordDown = InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), rKey.m_84873_());
                }
            } catch (Exception ignored) {
            }
        }

        boolean playLastDown = false;
        String playLastKeyName = VoiceNoteConfig.instance.playLastKey;
        if (playLastKeyName != null && !playLastKeyName.equals("key.keyboard.unknown")) {
            try {
                InputConstants.Key pKey = InputConstants.m_84851_(playLastKeyName);
                if (pKey != InputConstants.f_84822_ && pKey.m_84873_() >= 32) {
                    playLastDown = InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), pKey.m_84873_());
                }
            } catch (Exception ignored) {
            }
        }

        // 1. Tıklama/Basılı Tutma Kaydetme (Hold to Record) Mantığı
        if (recordDown != lastRecordKeyState) {
            lastRecordKeyState = recordDown;
            if (recordDown) {
                // Tuşa basıldı - Kayda başla
                if (!VoiceNoteManager.isRecording()) {
                    VoiceNoteManager.startRecording();
                    VoiceNoteClient.holdRecordStartTime = System.currentTimeMillis();
                    VoiceNoteClient.isHoldingRecord = true;
                }
            } else {
                // Tuş bırakıldı - Kaydı durdur ve gönder
                if (VoiceNoteClient.isHoldingRecord) {
                    VoiceNoteClient.isHoldingRecord = false;
                    // A finished note is sent over the network, added to the local notes and
                    // posted to chat, in that order.
                    VoiceNoteManager.VoiceNote note = VoiceNoteManager.stopRecordingAndGet();
                    if (note != null) {
                        VoiceNoteManager.sendVoiceNoteOverNetwork(note);
                        VoiceNoteManager.addNote(note);
                        VoiceNoteManager.sendVoiceNoteToChat(note);
                    }
                }
            }
        }

        // 2. Son Mesajı Dinleme (Press to Listen)
        if (playLastDown != lastPlayLastKeyState) {
            lastPlayLastKeyState = playLastDown;
            // Fires once per press; holding the key does not replay the note.
            if (playLastDown) {
                VoiceNoteManager.playLastVoiceNote();
            }
        }

        // 3. 120 Saniye (2 Dakika) Güvenlik Limiti Kontrolü.
        if (VoiceNoteClient.isHoldingRecord && VoiceNoteManager.isRecording()) {
            long duration = System.currentTimeMillis() - VoiceNoteClient.holdRecordStartTime;
            // After more than 120000 ms the note is sent as on release. Clearing isHoldingRecord
            // makes the later release do nothing, and because lastRecordKeyState stays true, no
            // new recording starts until the key is released and pressed again.
            if (duration > 120000) {
                VoiceNoteClient.isHoldingRecord = false;
                VoiceNoteManager.VoiceNote note = VoiceNoteManager.stopRecordingAndGet();
                if (note != null) {
                    VoiceNoteManager.sendVoiceNoteOverNetwork(note);
                    VoiceNoteManager.addNote(note);
                    VoiceNoteManager.sendVoiceNoteToChat(note);
                }
            }
        }
    }
}
