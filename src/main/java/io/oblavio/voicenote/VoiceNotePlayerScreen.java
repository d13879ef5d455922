/*
 * Shows a panel for one voice note from VoiceNoteManager, drawing its sender, a 32-bar waveform, a
 * seekable timeline and an elapsed/total time label each time m_88315_ runs. The constructor
 * fetches an ActivePlayback for the note through getOrCreatePlayback, and every control reads or
 * writes that one object. The play/pause, speed and ±1s buttons change its playing flag, speed and
 * position, and mouse press, drag and release on the timeline seek it. m_86600_ re-syncs the
 * play/pause label from the playback's flag, and m_7379_ stops the current playback before the
 * superclass handling.
 */
package io.oblavio.voicenote;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class VoiceNotePlayerScreen extends Screen {
    private final VoiceNoteManager.VoiceNote note;
    /**
     * All buttons and timeline handlers act on this object, and the drawing code reads its
     * progress, speed and playing flag.
     */
    private final VoiceNoteManager.ActivePlayback playback;

    private Button playPauseButton;
    private Button speedButton;
    /**
     * Set by a press inside the timeline hit box in m_6375_ and cleared on any release in m_6348_;
     * while set, m_7979_ keeps seeking even when the pointer has left the bar.
     */
    private boolean isDraggingTimeline = false;

    public VoiceNotePlayerScreen(VoiceNoteManager.VoiceNote note) {
        super(Component.m_237115_("voicenote.player.title"));
        this.note = note;
        this.playback = VoiceNoteManager.getOrCreatePlayback(note);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int guiWidth = 240;
        int guiHeight = 130;
        // Panel origin is half the leftover space, e.g. with f_96543_ = 400, guiX = (400 - 240) /
        // 2 = 80; the same arithmetic is repeated in m_88315_, m_6375_ and seekToMouse, so
        // changing the size or offsets means changing every copy.
        int guiX = (this.f_96543_ - guiWidth) / 2;
        int guiY = (this.f_96544_ - guiHeight) / 2;

        playPauseButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_(playback.isPlaying ? "voicenote.player.pause" : "voicenote.player.play"),
                b -> {
                    // Toggles from playback.isPlaying rather than the button text, so it stays
                    // right even if the flag changed since the label was last set.
                    boolean playing = !playback.isPlaying;
                    playback.setPlaying(playing);
                    // Pressing play at or past the end restarts from 0; otherwise playback resumes
                    // from where it was paused.
                    if (playing && playback.getProgressSeconds() >= note.durationSeconds) {
                        playback.seek(0.0);
                    }
                    if (playing) {
                        // start() is only called when switching to playing; pausing relies on
                        // setPlaying(false) alone.
                        playback.start();
                    }
                    b.m_93666_(Component.m_237115_(playing ? "voicenote.player.pause" : "voicenote.player.play"));
                }
        ).m_252987_(guiX + 15, guiY + 90, 50, 20).m_253136_());

        // The label is the current speed to two decimals, e.g. "1.25x", and is rebuilt after each
        // cycle.
        speedButton = this.m_142416_(Button.m_253074_(
                Component.m_237113_(getSpeedText()),
                b -> {
                    cycleSpeed();
                    b.m_93666_(Component.m_237113_(getSpeedText()));
                }
        ).m_252987_(guiX + 70, guiY + 90, 45, 20).m_253136_());

        // Jump buttons
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("-1s"),
                b -> playback.seek(Math.max(0.0, playback.getProgressSeconds() - 1.0))
        ).m_252987_(guiX + 120, guiY + 90, 30, 20).m_253136_());

        // Both jump buttons clamp into 0..durationSeconds: at 0.4s, -1s lands on 0, and within a
        // second of the end, +1s stops at durationSeconds.
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("+1s"),
                b -> playback.seek(Math.min(note.durationSeconds, playback.getProgressSeconds() + 1.0))
        ).m_252987_(guiX + 155, guiY + 90, 30, 20).m_253136_());

        // Close button
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("voicenote.player.close"),
                b -> m_7379_()
        ).m_252987_(guiX + 190, guiY + 90, 35, 20).m_253136_());
    }

    private String getSpeedText() {
        return String.format("%.2fx", playback.speed);
    }

    /**
     * Steps 0.75 → 1.0 → 1.25 → 1.5 → 2.0 → 0.75; any speed not in that list falls to 0.75. The
     * exact float comparisons hold because only these same literals are stored back.
     */
    private void cycleSpeed() {
        float cur = playback.speed;
        if (cur == 0.75f) playback.speed = 1.0f;
        else if (cur == 1.0f) playback.speed = 1.25f;
        else if (cur == 1.25f) playback.speed = 1.5f;
        else if (cur == 1.5f) playback.speed = 2.0f;
        else playback.speed = 0.75f;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int guiWidth = 240;
        int guiHeight = 130;
        int guiX = (this.f_96543_ - guiWidth) / 2;
        int guiY = (this.f_96544_ - guiHeight) / 2;

        // Draw frosted black background
        guiGraphics.m_280509_(guiX, guiY, guiX + guiWidth, guiY + guiHeight, 0xCC181822);
        guiGraphics.m_280509_(guiX, guiY, guiX + guiWidth, guiY + 1, 0xFF8A2BE2);
        guiGraphics.m_280509_(guiX, guiY + guiHeight - 1, guiX + guiWidth, guiY + guiHeight, 0xFF8A2BE2);
        guiGraphics.m_280509_(guiX, guiY + 1, guiX + 1, guiY + guiHeight - 1, 0xFF8A2BE2);
        guiGraphics.m_280509_(guiX + guiWidth - 1, guiY + 1, guiX + guiWidth, guiY + guiHeight - 1, 0xFF8A2BE2);

        // Title
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("voicenote.player.title"), guiX + 15, guiY + 12, 0xFFFFFFFF);
        guiGraphics.m_280430_(this.f_96547_, Component.m_237110_("voicenote.player.sender", note.sender), guiX + 15, guiY + 24, 0xFFA0A0DF);

        // Fraction played, shared by the waveform colouring and the timeline width; e.g. 3s of a
        // 12s note gives 0.25.
        double progress = playback.getProgressSeconds() / note.durationSeconds;

        // Waveform bars (32 bars, width of 4 each + 2 spacing)
        int waveFormStartX = guiX + 24;
        int barCount = 32;
        int barWidth = 4;
        // With progress 0.25, (int)(32 * 0.25) = 8, so bars 0 to 7 take the played colour.
        int playedBarsCount = (int)(barCount * progress);

        for (int i = 0; i < barCount; i++) {
            int amp = note.waveform[i];
            double waveAnim = 0.0;
            if (playback.isPlaying) {
                // While playing, each bar's half-height wobbles by up to ±1.5px on a sine of
                // wall-clock time offset by the bar index, so neighbouring bars move out of step.
                double time = System.currentTimeMillis() / 120.0;
                waveAnim = Math.sin(time + i) * 1.5;
            }

            // Bars are centred on guiY + 52 and spaced 6px apart; an amplitude of 10 gives a
            // half-height of 5, so a 10px-tall bar.
            int barHalfHeight = (int)((amp / 2.0) + waveAnim);
            int y1 = guiY + 52 - barHalfHeight;
            int y2 = guiY + 52 + barHalfHeight;
            int x1 = waveFormStartX + i * 6;
            int x2 = x1 + barWidth;

            int barColor = i < playedBarsCount ? 0xFFBD80FF : 0x448A2BE2; // played bars vs translucent unplayed purple
            guiGraphics.m_280509_(x1, y1, x2, y2, barColor);
        }

        // Progress seek bar (Timeline)
        int timelineY = guiY + 74;
        int timelineX1 = guiX + 15;
        int timelineX2 = guiX + 225; // 210px width
        guiGraphics.m_280509_(timelineX1, timelineY, timelineX2, timelineY + 3, 0x33A0A0A0); // unplayed seek bar

        // 210 matches the span timelineX2 - timelineX1; at progress 0.25 the played part is
        // (int)52.5 = 52px wide.
        int playedWidth = (int)(progress * 210);
        guiGraphics.m_280509_(timelineX1, timelineY, timelineX1 + playedWidth, timelineY + 3, 0xFFBD80FF); // played
        // Draw the playhead indicator
        guiGraphics.m_280509_(timelineX1 + playedWidth - 2, timelineY - 2, timelineX1 + playedWidth + 2, timelineY + 5, 0xFFFFFFFF);

        // Time label
        int currentSec = (int) playback.getProgressSeconds();
        int totalSec = (int) note.durationSeconds;
        // Seconds are truncated, so 75.9s shows as 1:15.
        String timeStr = String.format("%d:%02d / %d:%02d", currentSec / 60, currentSec % 60, totalSec / 60, totalSec % 60);
        guiGraphics.m_280430_(this.f_96547_, Component.m_237113_(timeStr), guiX + 155, guiY + 12, 0xFFA0A0DF);

        // Called after the panel is drawn, so whatever the superclass draws lands on top of it.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The null check covers a call before m_7856_ has built the buttons; the label follows
        // playback.isPlaying even when it changes without a click.
        if (playPauseButton != null) {
            playPauseButton.m_93666_(Component.m_237115_(playback.isPlaying ? "voicenote.player.pause" : "voicenote.player.play"));
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int guiX = (this.f_96543_ - 240) / 2;
        int guiY = (this.f_96544_ - 130) / 2;

        int timelineY = guiY + 74;
        int timelineX1 = guiX + 15;
        int timelineX2 = guiX + 225;

        // The hit box spans the bar's width and from 4px above to 4px below its 3px height, so a
        // press slightly off the drawn bar still seeks.
        if (mouseX >= timelineX1 && mouseX <= timelineX2 && mouseY >= timelineY - 4 && mouseY <= timelineY + 7) {
            seekToMouse(mouseX);
            isDraggingTimeline = true;
            // Returns without calling super, so the buttons are not passed this press.
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingTimeline) {
            seekToMouse(mouseX);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Cleared on every release, whatever the button or position.
        isDraggingTimeline = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    private void seekToMouse(double mouseX) {
        int guiX = (this.f_96543_ - 240) / 2;
        int timelineX1 = guiX + 15;
        double relativeX = mouseX - timelineX1;
        // Pointer x is mapped across the 210px bar and clamped to 0..1; e.g. 105px past timelineX1
        // on a 12s note seeks to 6s, and anything left of the bar seeks to 0.
        double pct = Math.min(1.0, Math.max(0.0, relativeX / 210.0));
        playback.seek(pct * note.durationSeconds);
    }

    @Override
    public void m_7379_() {
        // Playback is stopped before the superclass handling runs.
        VoiceNoteManager.stopCurrentPlayback();
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
