/*
 * Records a voice note on top of a chat screen in two states: state 0 records through
 * VoiceNoteManager and shows an elapsed timer, a blinking dot and 32 live amplitude bars, while
 * state 1 previews the finished VoiceNote with a listen/stop toggle, a progress timer and its
 * waveform. The finish button, or m_86600_ once more than 120,000 ms have passed, calls
 * stopRecordingAndGet and moves to state 1, or closes when it returns null. updateButtonVisibility
 * sets each button's f_93624_ flag from the state. Send passes the note to
 * sendVoiceNoteOverNetwork, addNote and sendVoiceNoteToChat, then returns to the parent; m_7379_
 * stops any recording and playback and also returns to the parent.
 */
package io.oblavio.voicenote;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class VoiceNoteRecordScreen extends Screen {
    private final ChatScreen parent;
    private int state = 0; // 0: recording, 1: preview of the finished recording
    /**
     * Wall-clock start of the recording in ms; feeds both the timer text and the 120,000 ms cap in
     * m_86600_.
     */
    private long startTime;
    /**
     * Null until a recording ends with a note, and reset to null on send or close; the preview
     * branch of m_88315_ reads it without a null check, so state 1 must only be entered with a
     * non-null note.
     */
    private VoiceNoteManager.VoiceNote recordedNote;

    private Button finishButton;
    private Button playButton;
    private Button sendButton;
    private Button cancelButton;

    public VoiceNoteRecordScreen(ChatScreen parent) {
        super(Component.m_237115_("voicenote.record.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int guiWidth = 240;
        int guiHeight = 130;
        int guiX = (this.f_96543_ - guiWidth) / 2;
        int guiY = (this.f_96544_ - guiHeight) / 2;

        // Only starts when in state 0 and nothing is recording, so a second run of m_7856_ neither
        // restarts the recording nor resets startTime.
        if (state == 0 && !VoiceNoteManager.isRecording()) {
            VoiceNoteManager.startRecording();
            startTime = System.currentTimeMillis();
        }

        // Finish is centred on its own 80px width rather than offset from guiX; it shares the row
        // at guiY + 94 with the other three but has its flag set only in state 0.
        finishButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("voicenote.record.finish"),
                b -> {
                    recordedNote = VoiceNoteManager.stopRecordingAndGet();
                    // On null the screen closes through m_7379_ instead of entering preview.
                    if (recordedNote != null) {
                        state = 1;
                        updateButtonVisibility();
                    } else {
                        m_7379_();
                    }
                }
        ).m_252987_((this.f_96543_ - 80) / 2, guiY + 94, 80, 20).m_253136_());

        playButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("voicenote.record.listen"),
                b -> {
                    if (recordedNote != null) {
                        VoiceNoteManager.ActivePlayback pb = VoiceNoteManager.getOrCreatePlayback(recordedNote);
                        // Starting always rewinds to 0 first, so listen replays from the beginning
                        // rather than resuming.
                        if (pb.isPlaying) {
                            pb.setPlaying(false);
                            b.m_93666_(Component.m_237115_("voicenote.record.listen"));
                        } else {
                            pb.seek(0.0);
                            pb.setPlaying(true);
                            pb.start();
                            b.m_93666_(Component.m_237115_("voicenote.record.stop"));
                        }
                    }
                }
        ).m_252987_(guiX + 20, guiY + 94, 60, 20).m_253136_());

        sendButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("voicenote.record.send"),
                b -> {
                    if (recordedNote != null) {
                        // Runs network send, addNote and chat in that order, stops playback, then
                        // clears recordedNote before switching to parent, so the null guards in
                        // the other handlers skip it from then on.
                        VoiceNoteManager.sendVoiceNoteOverNetwork(recordedNote);
                        VoiceNoteManager.addNote(recordedNote);
                        VoiceNoteManager.sendVoiceNoteToChat(recordedNote);
                        VoiceNoteManager.stopCurrentPlayback();
                        recordedNote = null;
                        this.f_96541_.m_91152_(parent);
                    }
                }
        ).m_252987_(guiX + 90, guiY + 94, 65, 20).m_253136_());

        cancelButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("voicenote.record.cancel"),
                b -> m_7379_()
        ).m_252987_(guiX + 165, guiY + 94, 55, 20).m_253136_());

        updateButtonVisibility();
    }

    /**
     * Finish's f_93624_ is true only in state 0 and the other three only in state 1; it runs at
     * the end of m_7856_, after a successful finish and on every tick, so the automatic stop in
     * m_86600_ also swaps the buttons.
     */
    private void updateButtonVisibility() {
        if (finishButton != null) finishButton.f_93624_ = (state == 0);
        if (playButton != null) playButton.f_93624_ = (state == 1);
        if (sendButton != null) sendButton.f_93624_ = (state == 1);
        if (cancelButton != null) cancelButton.f_93624_ = (state == 1);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int guiWidth = 240;
        int guiHeight = 130;
        int guiX = (this.f_96543_ - guiWidth) / 2;
        int guiY = (this.f_96544_ - guiHeight) / 2;

        // Draw frosted black background
        guiGraphics.m_280509_(guiX, guiY, guiX + guiWidth, guiY + guiHeight, 0xCC12121A);
        guiGraphics.m_280509_(guiX, guiY, guiX + guiWidth, guiY + 1, 0xFF8A2BE2);
        guiGraphics.m_280509_(guiX, guiY + guiHeight - 1, guiX + guiWidth, guiY + guiHeight, 0xFF8A2BE2);
        guiGraphics.m_280509_(guiX, guiY + 1, guiX + 1, guiY + guiHeight - 1, 0xFF8A2BE2);
        guiGraphics.m_280509_(guiX + guiWidth - 1, guiY + 1, guiX + guiWidth, guiY + guiHeight - 1, 0xFF8A2BE2);

        if (state == 0) {
            // Recording live UI
            guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("voicenote.record.recording"), guiX + 15, guiY + 15, 0xFFFFFFFF);
            
            // Blink red dot
            boolean blink = (System.currentTimeMillis() % 1000) < 500;
            if (blink) {
                guiGraphics.m_280509_(guiX + 215, guiY + 15, guiX + 221, guiY + 21, 0xFFFF3333);
            }

            // Record time
            long elapsed = System.currentTimeMillis() - startTime;
            // Truncated seconds; e.g. 65,400 ms elapsed shows as 1:05.
            int totalSecs = (int) (elapsed / 1000);
            String timerStr = String.format("%d:%02d", totalSecs / 60, totalSecs % 60);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(timerStr), guiX + 120, guiY + 32, 0xFFE0E0FF);

            // Render live waves under rec
            float[] live = VoiceNoteManager.getLiveAmplitudes();
            for (int i = 0; i < 32; i++) {
                // Amplitude is scaled so 500 maps to 20px, then clamped to 3..20; e.g. 250 gives
                // 10px (half-height 5), and 0 still gives 3, whose half-height of 1 draws a 2px
                // bar.
                int h = (int) ((live[i] / 500.0) * 20);
                h = Math.max(3, Math.min(20, h));
                int barHalfHeight = h / 2;
                int y1 = guiY + 64 - barHalfHeight;
                int y2 = guiY + 64 + barHalfHeight;
                int x1 = guiX + 24 + i * 6;
                int x2 = x1 + 4;
                guiGraphics.m_280509_(x1, y1, x2, y2, 0xFFFF3333); // Red active rec bars
            }
        } else {
            // Preview UI
            guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("voicenote.record.preview"), guiX + 15, guiY + 15, 0xFFFFFFFF);

            // Preview bars sit on guiY + 64, below the timer, with the same 6px spacing and
            // colours as the live bars' positions.
            VoiceNoteManager.ActivePlayback pb = VoiceNoteManager.getOrCreatePlayback(recordedNote);
            int currentSec = (int) pb.getProgressSeconds();
            int totalSec = (int) recordedNote.durationSeconds;
            String timerStr = String.format("%d:%02d / %d:%02d", currentSec / 60, currentSec % 60, totalSec / 60, totalSec % 60);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(timerStr), guiX + 120, guiY + 32, 0xFFE0E0FF);

            // Relabels the button every frame from pb.isPlaying, so the label returns to listen
            // when the flag clears without a click.
            if (playButton != null) {
                playButton.m_93666_(Component.m_237115_(pb.isPlaying ? "voicenote.record.stop" : "voicenote.record.listen"));
            }

            // Fraction played; e.g. 2s of an 8s note gives 0.25, so (int)(32 * 0.25) = 8 bars are
            // coloured as played.
            double progress = pb.getProgressSeconds() / recordedNote.durationSeconds;
            int barCount = 32;
            int barWidth = 4;
            int playedBarsCount = (int)(barCount * progress);

            for (int i = 0; i < barCount; i++) {
                int amp = recordedNote.waveform[i];
                double waveAnim = 0.0;
                if (pb.isPlaying) {
                    double time = System.currentTimeMillis() / 120.0;
                    waveAnim = Math.sin(time + i) * 1.5;
                }

                int barHalfHeight = (int)((amp / 2.0) + waveAnim);
                int y1 = guiY + 64 - barHalfHeight;
                int y2 = guiY + 64 + barHalfHeight;
                int x1 = guiX + 24 + i * 6;
                int x2 = x1 + barWidth;

                int barColor = i < playedBarsCount ? 0xFFBD80FF : 0x448A2BE2; // played bars vs translucent unplayed purple
                guiGraphics.m_280509_(x1, y1, x2, y2, barColor);
            }
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (state == 0 && VoiceNoteManager.isRecording()) {
            // Limit recording to 2 minutes (120,000 ms)
            if (System.currentTimeMillis() - startTime > 120000) {
                recordedNote = VoiceNoteManager.stopRecordingAndGet();
                if (recordedNote != null) {
                    state = 1;
                } else {
                    m_7379_();
                }
            }
        }
        updateButtonVisibility();
    }

    @Override
    public void m_7379_() {
        // Any running recording is stopped and its result discarded; playback is then stopped and
        // the note cleared before returning directly to parent.
        if (VoiceNoteManager.isRecording()) {
            VoiceNoteManager.stopRecordingAndGet();
        }
        VoiceNoteManager.stopCurrentPlayback();
        recordedNote = null;
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
