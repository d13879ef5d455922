/*
 * Records from SoundDevices and plays to it through VoiceNoteManager without running the game,
 * checking every sample. After each test the settings go back to a fresh default instance.
 */
package io.oblavio.voicenote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SoundTest {
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @AfterEach
    void defaults() {
        VoiceNoteConfig.instance = new VoiceNoteConfig();
    }

    @Test
    void recordsTheConfiguredMicrophoneWithGainClipped() throws Exception {
        VoiceNoteConfig.instance.selectedMicrophone = "mic-b";
        // mic-b's peaks of 20000, doubled, reach 40000, so samples clip to 32767 and -32768.
        VoiceNoteConfig.instance.micGain = 2.0f;
        VoiceNoteManager.startRecording();
        // The test thread only sleeps, so recording goes on without the game loop; more than half
        // a second (16000 bytes) must come back.
        Thread.sleep(1000);
        byte[] recorded = VoiceNoteManager.stopRecordingAndGet().audioData;
        assertTrue(recorded.length > 16000, "recorded " + recorded.length);
        for (int i = 0; i < recorded.length / 2; i++) {
            assertEquals(Math.max(-32768, Math.min(32767, 2 * Host.sample(Host.MIC_B, i))), Host.sample(recorded, i), "sample " + i);
        }
        VoiceNoteManager.startRecording();
        // Stopping straight after starting must give null, not a note.
        assertNull(VoiceNoteManager.stopRecordingAndGet(), "a stop before the line opened gave the last recording again");
    }

    @Test
    void playbackIsScaledByVolumeAndSpeedTwoHalvesTheSamples() throws Exception {
        VoiceNoteManager.VoiceNote note = new VoiceNoteManager.VoiceNote("sound-test", "Alice", Host.tone(300, 10000, 0.3), 16000);
        VoiceNoteConfig.instance.playbackVolume = 0.4f;
        int before = Host.playedCount();
        new VoiceNoteManager.ActivePlayback(note).start();
        byte[] played = Host.played(before);
        assertEquals(note.audioData.length, played.length);
        for (int i = 0; i < played.length / 2; i++) {
            // Volume scales each sample and rounds it: 10000 at 0.4 becomes 4000.
            assertEquals(Math.round(Host.sample(note.audioData, i) * 0.4f), Host.sample(played, i), "sample " + i);
        }

        VoiceNoteConfig.instance.playbackVolume = 1.0f;
        VoiceNoteManager.ActivePlayback fast = new VoiceNoteManager.ActivePlayback(note);
        fast.speed = 2.0f;
        fast.start();
        played = Host.played(before + 1);
        assertEquals(note.audioData.length / 2, played.length);
        // Speed 2 keeps source samples 0, 2, 4 and so on, which is half the bytes; this playback
        // is the next file, before + 1.
        for (int i = 0; i < played.length / 2; i++) assertEquals(Host.sample(note.audioData, 2 * i), Host.sample(played, i));
    }
}
