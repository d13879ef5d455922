/*
 * Builds a settings panel whose buttons write straight into the shared VoiceNoteConfig.instance,
 * which is saved when the screen closes through m_7379_. The constructor lists capture devices
 * once. The layout method places the buttons over a centered 260 by 240 panel that the render
 * method draws at the same offsets, and each button handler updates a config field and then
 * relabels itself. Key rebinding takes two steps: a binding button arms activeBindingButton, and
 * the next key event writes the key name. The microphone test is a small state machine:
 * startMicTest records, a background thread switches to playback after three seconds, and
 * rendering returns the test to idle when playback ends.
 */
package io.oblavio.voicenote;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * VoiceNoteSettingsScreen allows users to:
 * <ul>
 * <li>Select and test microphones before recording.</li>
 * <li>Adjust microphone gain and local playback volume.</li>
 * <li>Rebind the recording and playback keys.</li>
 * </ul>
 */
public class VoiceNoteSettingsScreen extends Screen {
    private final Screen parent;
    
    /**
     * Index 0 always holds the fixed default entry, so the list is never empty and the modulo in
     * the mic button handler never divides by zero; later entries are mixer names.
     */
    private final List<String> availableMics = new ArrayList<>();
    /**
     * Index into availableMics, kept in range by queryMicrophones and by the wrap-around in the
     * mic button.
     */
    private int selectedMicIndex = 0;
    
    private Button micSelectButton;
    private Button micGainButton;
    private Button playbackVolumeButton;
    private Button recordKeyButton;
    private Button playLastKeyButton;
    private Button testMicButton;
    
    private int testState = 0; // 0: idle, 1: recording (3s), 2: playing
    /**
     * Milliseconds when the current test state began; drives the recording countdown.
     */
    private long testStateStartTime = 0;
    /**
     * Note captured by the test, kept so rendering can look up its playback; cleared when playback
     * finishes.
     */
    private VoiceNoteManager.VoiceNote testNote = null;
    
    // Keybind waiting logic
    private int activeBindingButton = 0; // 0: none, 1: record key, 2: play last key

    /**
     * Constructs a new microphone settings screen.
     * @param parent The parent screen to return to on closing.
     */
    public VoiceNoteSettingsScreen(Screen parent) {
        super(Component.m_237115_("voicenote.settings.title"));
        this.parent = parent;
        // The device list must exist before the layout code reads availableMics for the first
        // button label.
        queryMicrophones();
    }

    /**
     * Queries all available system capture devices (TargetDataLine mixers).
     */
    private void queryMicrophones() {
        availableMics.clear();
        availableMics.add("Varsayılan");
        try {
            Mixer.Info[] mixers = AudioSystem.getMixerInfo();
            // Only mixers that can open a capture line for 16 kHz, 16-bit, mono, signed
            // little-endian PCM are listed.
            AudioFormat format = new AudioFormat(16000.0f, 16, 1, true, false);
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
            for (Mixer.Info mixerInfo : mixers) {
                // A mixer that throws is skipped; if the whole query throws, only the default
                // entry remains.
                try {
                    Mixer mixer = AudioSystem.getMixer(mixerInfo);
                    if (mixer.isLineSupported(info)) {
                        availableMics.add(mixerInfo.getName());
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        // Select saved mic
        String saved = VoiceNoteConfig.instance.selectedMicrophone;
        // A saved name that is no longer present, such as an unplugged device, gives -1 and falls
        // back to the default entry.
        selectedMicIndex = availableMics.indexOf(saved);
        if (selectedMicIndex < 0) {
            selectedMicIndex = 0;
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centers the 260 by 240 panel; render computes the same left and top, so the two must
        // change together.
        int left = (this.f_96543_ - 260) / 2;
        int top = (this.f_96544_ - 240) / 2;

        // Microphone select button
        this.micSelectButton = this.m_142416_(Button.m_253074_(getMicButtonText(), button -> {
            // Wraps around the list: with three entries, index 2 goes back to 0. The chosen name
            // is stored in the config at once.
            selectedMicIndex = (selectedMicIndex + 1) % availableMics.size();
            VoiceNoteConfig.instance.selectedMicrophone = availableMics.get(selectedMicIndex);
            button.m_93666_(getMicButtonText());
        }).m_252987_(left + 20, top + 35, 220, 20).m_253136_());

        // Mic gain
        this.micGainButton = this.m_142416_(Button.m_253074_(getGainButtonText(), button -> {
            cycleMicGain();
            button.m_93666_(getGainButtonText());
        }).m_252987_(left + 20, top + 60, 220, 20).m_253136_());

        // Playback volume
        this.playbackVolumeButton = this.m_142416_(Button.m_253074_(getVolumeButtonText(), button -> {
            cyclePlaybackVolume();
            button.m_93666_(getVolumeButtonText());
        }).m_252987_(left + 20, top + 85, 220, 20).m_253136_());

        // Record Key Bind
        this.recordKeyButton = this.m_142416_(Button.m_253074_(getRecordKeyButtonText(), button -> {
            // Arms capture of the next key for the record binding; both labels are refreshed so
            // only the armed one shows the waiting prompt.
            activeBindingButton = 1;
            button.m_93666_(getRecordKeyButtonText());
            if (playLastKeyButton != null) playLastKeyButton.m_93666_(getPlayLastKeyButtonText());
        }).m_252987_(left + 20, top + 110, 220, 20).m_253136_());

        // Play Last Key Bind
        this.playLastKeyButton = this.m_142416_(Button.m_253074_(getPlayLastKeyButtonText(), button -> {
            // Same as the record binding, for the play-last key; arming one replaces any binding
            // already armed.
            activeBindingButton = 2;
            button.m_93666_(getPlayLastKeyButtonText());
            if (recordKeyButton != null) recordKeyButton.m_93666_(getRecordKeyButtonText());
        }).m_252987_(left + 20, top + 135, 220, 20).m_253136_());

        // Test and Close buttons
        this.testMicButton = this.m_142416_(Button.m_253074_(Component.m_237115_("voicenote.settings.test"), button -> {
            startMicTest();
        }).m_252987_(left + 20, top + 165, 105, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("voicenote.settings.close"), button -> {
            // Closing goes through m_7379_, which saves the config.
            this.m_7379_();
        }).m_252987_(left + 135, top + 165, 105, 20).m_253136_());
    }

    private Component getMicButtonText() {
        String name = availableMics.get(selectedMicIndex);
        // Long names are cut to 19 characters plus three dots, 22 in all; a 30-character name
        // shows its first 19 characters and then the dots.
        if (name.length() > 22) {
            name = name.substring(0, 19) + "...";
        }
        return Component.m_237110_("voicenote.settings.mic", name);
    }

    private Component getGainButtonText() {
        // Shows the gain as a truncated whole percent, so 1.5 reads 150%.
        return Component.m_237110_("voicenote.settings.gain", (int)(VoiceNoteConfig.instance.micGain * 100) + "%");
    }

    private void cycleMicGain() {
        float cur = VoiceNoteConfig.instance.micGain;
        // Steps through 0.5, 0.8, 1.0, 1.2, 1.5 and 2.0. Exact float matches work because each
        // value is set from these literals; 2.0, or any unlisted value such as 0.7, goes to 0.5.
        if (cur == 0.5f) VoiceNoteConfig.instance.micGain = 0.8f;
        else if (cur == 0.8f) VoiceNoteConfig.instance.micGain = 1.0f;
        else if (cur == 1.0f) VoiceNoteConfig.instance.micGain = 1.2f;
        else if (cur == 1.2f) VoiceNoteConfig.instance.micGain = 1.5f;
        else if (cur == 1.5f) VoiceNoteConfig.instance.micGain = 2.0f;
        else VoiceNoteConfig.instance.micGain = 0.5f;
    }

    private Component getVolumeButtonText() {
        return Component.m_237110_("voicenote.settings.volume", (int)(VoiceNoteConfig.instance.playbackVolume * 100) + "%");
    }

    private void cyclePlaybackVolume() {
        float cur = VoiceNoteConfig.instance.playbackVolume;
        // Same cycling for volume, in steps of 0.2 from 0.0 to 1.0; 1.0 or any unlisted value goes
        // back to 0.0.
        if (cur == 0.0f) VoiceNoteConfig.instance.playbackVolume = 0.2f;
        else if (cur == 0.2f) VoiceNoteConfig.instance.playbackVolume = 0.4f;
        else if (cur == 0.4f) VoiceNoteConfig.instance.playbackVolume = 0.6f;
        else if (cur == 0.6f) VoiceNoteConfig.instance.playbackVolume = 0.8f;
        else if (cur == 0.8f) VoiceNoteConfig.instance.playbackVolume = 1.0f;
        else VoiceNoteConfig.instance.playbackVolume = 0.0f;
    }

    private Component getRecordKeyButtonText() {
        // While this binding is armed, the label shows the waiting prompt instead of the current
        // key.
        if (activeBindingButton == 1) {
            return Component.m_237115_("voicenote.settings.key.binding");
        }
        String keyName = VoiceNoteConfig.instance.recordKey;
        // Turns the stored key name back into a key and uses that key's display name as the label
        // argument.
        Component keyLabel = InputConstants.m_84851_(keyName).m_84875_();
        return Component.m_237110_("voicenote.settings.key.record", keyLabel);
    }

    private Component getPlayLastKeyButtonText() {
        if (activeBindingButton == 2) {
            return Component.m_237115_("voicenote.settings.key.binding");
        }
        String keyName = VoiceNoteConfig.instance.playLastKey;
        Component keyLabel = InputConstants.m_84851_(keyName).m_84875_();
        return Component.m_237110_("voicenote.settings.key.play_last", keyLabel);
    }

    private void startMicTest() {
        // Ignores clicks while a test is recording or playing, so only one test runs at a time.
        if (testState != 0) return;
        testState = 1;
        testStateStartTime = System.currentTimeMillis();
        // Disables the test button by clearing f_93623_; rendering sets it back once playback
        // ends.
        testMicButton.f_93623_ = false;

        VoiceNoteManager.stopCurrentPlayback();
        VoiceNoteManager.startRecording();
        
        // A daemon thread does the three-second wait, so the render thread is not blocked and the
        // thread does not keep the JVM alive; an interrupt ends the wait early.
        Thread delayThread = new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            synchronized (this) {
                // Acts only if the test is still recording. A null note returns the test to idle;
                // otherwise playback starts and the state moves to 2.
                if (testState == 1) {
                    testNote = VoiceNoteManager.stopRecordingAndGet();
                    if (testNote != null) {
                        testState = 2;
                        testStateStartTime = System.currentTimeMillis();
                        VoiceNoteManager.getOrCreatePlayback(testNote).start();
                    } else {
                        testState = 0;
                    }
                }
            }
        });
        delayThread.setDaemon(true);
        delayThread.start();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While a binding is armed, each key press is consumed here and not passed to the
        // superclass handler.
        if (activeBindingButton != 0) {
            String keyName;
            // keyCode 256 stores key.keyboard.unknown, which the tick handler in MixinMinecraft
            // treats as unbound, so this key clears the binding.
            if (keyCode == 256) {
                keyName = "key.keyboard.unknown";
            } else {
                keyName = InputConstants.Type.KEYSYM.m_84895_(keyCode).m_84874_();
            }
            
            if (activeBindingButton == 1) {
                VoiceNoteConfig.instance.recordKey = keyName;
            } else if (activeBindingButton == 2) {
                VoiceNoteConfig.instance.playLastKey = keyName;
            }
            
            // Disarms the binding and relabels both buttons so the new key name shows.
            activeBindingButton = 0;
            if (recordKeyButton != null) recordKeyButton.m_93666_(getRecordKeyButtonText());
            if (playLastKeyButton != null) playLastKeyButton.m_93666_(getPlayLastKeyButtonText());
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order is background, panel, title and status line, then the widgets drawn by
        // super on top.
        this.m_280273_(guiGraphics);

        // Draw GUI frame borders
        int left = (this.f_96543_ - 260) / 2;
        int top = (this.f_96544_ - 240) / 2;
        // Fills the panel, then draws one-pixel edges along the top, bottom, left and right.
        guiGraphics.m_280509_(left, top, left + 260, top + 240, 0xCC14141E);
        guiGraphics.m_280509_(left, top, left + 260, top + 1, 0xFF8A2BE2);
        guiGraphics.m_280509_(left, top + 239, left + 260, top + 240, 0xFF8A2BE2);
        guiGraphics.m_280509_(left, top + 1, left + 1, top + 239, 0xFF8A2BE2);
        guiGraphics.m_280509_(left + 259, top + 1, left + 260, top + 239, 0xFF8A2BE2);

        // Draw Title
        guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("voicenote.settings.title"), left + 130, top + 15, 0xFFFFFFFF);

        // Draw Status Text
        if (testState == 1) {
            long duration = 3000;
            // Counts down from three seconds: 1200 ms after the start it shows 1.8s. Math.max
            // keeps it at 0.0s if the background thread is late.
            long remaining = duration - (System.currentTimeMillis() - testStateStartTime);
            double secs = Math.max(0, remaining / 1000.0);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237110_("voicenote.settings.testing_recording", String.format("%.1fs", secs)), left + 130, top + 200, 0xFFFF5555);
        } else if (testState == 2) {
            VoiceNoteManager.ActivePlayback testPlayback = VoiceNoteManager.getOrCreatePlayback(testNote);
            // Once playback stops, the render pass itself returns the test to idle, re-enables the
            // test button and drops the note.
            if (testPlayback.isPlaying) {
                guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("voicenote.settings.testing_playing"), left + 130, top + 200, 0xFF55FF55);
            } else {
                testState = 0;
                testMicButton.f_93623_ = true;
                testNote = null;
            }
        } else {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("voicenote.settings.testing_idle"), left + 130, top + 200, 0xFFA0A0DF);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Button changes persist only through this save; any playback, including a running test,
        // is stopped before returning to the parent.
        VoiceNoteConfig.save();
        VoiceNoteManager.stopCurrentPlayback();
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }
}
