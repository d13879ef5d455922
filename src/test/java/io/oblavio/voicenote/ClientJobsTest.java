/*
 * Drives the client as a player would, through keys held in InputConstants.KEYS_DOWN, clicks on
 * buttons found by label, and the client's key and mouse handlers, then checks the notes, chat
 * lines, sound files and saved settings that result. The tests share the client and sound folder
 * that Host.start builds, so they count played files and chat lines relative to what was there
 * before. A take's length comes from how long the client runs while recording, because the
 * microphones deliver samples at the real-time rate.
 */
package io.oblavio.voicenote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

/** Jobs 1 to 5, driven through the stand-in client's input as a player drives them. */
class ClientJobsTest {
    /**
     * Holds the key for 100 ms of running, then runs 100 ms with it released, so the client sees
     * both the press and the release.
     */
    private static void tap(Minecraft mc, int key) throws Exception {
        InputConstants.KEYS_DOWN.add(key);
        mc.runFor(100);
        InputConstants.KEYS_DOWN.remove(key);
        mc.runFor(100);
    }

    @Test
    void recordFromChatThenSendOrCancel() throws Exception {
        Minecraft mc = Host.start();
        mc.m_91152_(null);
        // 84 is the code InputConstants names key.keyboard.t; the microphone button clicked next
        // is found on the chat screen by the leading characters of its label.
        mc.keyPressed(84);
        Host.click("\uD83C\uDF99");
        assertInstanceOf(VoiceNoteRecordScreen.class, mc.f_91080_);
        mc.runFor(1000);
        Host.click("Finish");
        int before = Host.playedCount();
        Host.click("Listen");
        // More than 16000 bytes is more than half a second at 32000 bytes per second (16 kHz,
        // 16-bit, mono).
        assertTrue(Host.played(before).length > 16000);
        Host.click("Send");
        assertInstanceOf(ChatScreen.class, mc.f_91080_);
        VoiceNoteManager.VoiceNote sent = VoiceNoteManager.getLastReceivedNote();
        assertEquals("Alice", sent.sender);
        assertSame(sent, VoiceNoteManager.getNote(sent.id));
        assertEquals("/voicenote gui " + sent.id, Host.clickCommand());

        int lines = mc.f_91065_.m_93076_().messages.size();
        Host.click("\uD83C\uDF99");
        mc.runFor(800);
        Host.click("Finish");
        // Neither a cancelled 800 ms take nor a 200 ms take, after which Finish returns straight
        // to chat, may add a note or a chat line.
        Host.click("Cancel");
        Host.click("\uD83C\uDF99");
        mc.runFor(200);
        Host.click("Finish");
        assertInstanceOf(ChatScreen.class, mc.f_91080_);
        assertSame(sent, VoiceNoteManager.getLastReceivedNote());
        assertEquals(lines, mc.f_91065_.m_93076_().messages.size());
    }

    @Test
    void holdTheRecordKeyToRecord() throws Exception {
        Minecraft mc = Host.start();
        mc.m_91152_(null);
        VoiceNoteManager.VoiceNote last = VoiceNoteManager.getLastReceivedNote();
        InputConstants.KEYS_DOWN.add(86);
        mc.runFor(1000);
        assertTrue(VoiceNoteClient.isHoldingRecord);
        // At GUI_SCALE 2, a 160-wide box centred in a 480-wide GUI starts at GUI x 160, which is
        // frame x 320; adding 10 gives 330. GUI row 12 is frame row 24.
        assertEquals(0x8A2BE2, mc.frame.getRGB((480 - 160) / 2 * 2 + 10, 12 * 2) & 0xFFFFFF, "HUD overlay border");
        InputConstants.KEYS_DOWN.remove(86);
        mc.runFor(100);
        VoiceNoteManager.VoiceNote note = VoiceNoteManager.getLastReceivedNote();
        assertNotSame(last, note);
        assertTrue(note.durationSeconds > 0.8);
        assertEquals("/voicenote gui " + note.id, Host.clickCommand());

        // A 100 ms tap of the record key must not make a note.
        tap(mc, 86);
        assertSame(note, VoiceNoteManager.getLastReceivedNote());
    }

    @Test
    void playLastKeyPlaysTheDemoToneAtStart() throws Exception {
        Host.start();
        Minecraft mc = new Minecraft("Alice");
        VoiceNoteManager.VoiceNote demo = VoiceNoteManager.getLastReceivedNote();
        assertEquals("someone-demo", demo.id);
        int before = Host.playedCount();
        // 66 is key.keyboard.b, the default playLastKey: one tap starts the demo note and the
        // second tap ends it, so its sound file is written.
        tap(mc, 66);
        mc.runFor(400);
        assertTrue(VoiceNoteManager.getOrCreatePlayback(demo).isPlaying);
        tap(mc, 66);
        byte[] played = Host.played(before);
        // More than 8000 bytes is more than a quarter second, and the bytes must match the demo
        // audio from its start.
        assertTrue(played.length > 8000);
        assertArrayEquals(Arrays.copyOf(demo.audioData, played.length), played);
    }

    @Test
    void chatLineOpensThePlayerAndAForgottenNoteIsNotFound() throws Exception {
        Minecraft mc = Host.start();
        mc.m_91152_(null);
        VoiceNoteManager.VoiceNote note = new VoiceNoteManager.VoiceNote("player-test", "Bob", Host.tone(500, 9000, 2), 16000);
        VoiceNoteManager.addNote(note);
        VoiceNoteManager.sendVoiceNoteToChat(note);
        mc.keyPressed(84);
        int chatLine = mc.f_91065_.m_93076_().lineY(0) + 4;
        mc.mouseClicked(10, chatLine);
        assertInstanceOf(VoiceNotePlayerScreen.class, mc.f_91080_);
        // This point works out to (240, 144). The test requires this click to set playback to 1.0
        // s, half of the 2 s note, so playing then starts at byte 32000.
        mc.mouseClicked((480 - 240) / 2 + 15 + 105, (270 - 130) / 2 + 74);
        assertEquals(1.0, VoiceNoteManager.getOrCreatePlayback(note).getProgressSeconds(), 0.01);
        int before = Host.playedCount();
        Host.click("Play");
        mc.runFor(300);
        Host.click("Close");
        byte[] played = Host.played(before);
        assertTrue(played.length > 3200);
        assertArrayEquals(Arrays.copyOfRange(note.audioData, 32000, 32000 + played.length), played);

        // Once fifty newer notes are added, the older note is no longer found, so clicking its
        // line keeps chat open and shows the overlay message.
        for (int i = 0; i < 50; i++) VoiceNoteManager.addNote(new VoiceNoteManager.VoiceNote("filler-" + i, "Bob", new byte[2], 16000));
        mc.keyPressed(84);
        mc.mouseClicked(10, chatLine);
        assertInstanceOf(ChatScreen.class, mc.f_91080_);
        assertEquals("Voice note not found", mc.f_91065_.overlayMessage.getString());
    }

    @Test
    void settingsFromThePauseScreenAreUsedSavedAndLoadedAtTheNextStart() throws Exception {
        Minecraft mc = Host.start();
        mc.m_91152_(null);
        mc.keyPressed(256);
        Host.click("VoiceNote Config");
        assertInstanceOf(VoiceNoteSettingsScreen.class, mc.f_91080_);
        Host.click("Microphone");
        Host.click("Mic Gain");
        int before = Host.playedCount();
        Host.click("Test");
        byte[] played = Host.played(before);
        assertTrue(played.length > 90000, "test played " + played.length);
        for (int i = 0; i < played.length / 2; i++) {
            // Test plays mic-a with the gain applied, so each sample is mic-a's times 1.2,
            // rounded; more than 90000 bytes is more than 2.8 s of sound.
            assertEquals(Math.round(Host.sample(Host.MIC_A, i) * 1.2f), Host.sample(played, i), "sample " + i);
        }
        Host.click("Playback Volume");
        Host.click("Record Key");
        // 71 is key.keyboard.g; pressing escape while the play key is being bound leaves that key
        // as key.keyboard.unknown.
        mc.keyPressed(71);
        Host.click("Play Last Key");
        mc.keyPressed(256);
        Host.click("Close");
        assertInstanceOf(PauseScreen.class, mc.f_91080_);

        // A new client loads the saved file, so these values come from disk; deleting the file and
        // loading again gives later tests the defaults.
        new Minecraft("Alice");
        VoiceNoteConfig c = VoiceNoteConfig.instance;
        assertEquals("mic-a,1.2,0.0,key.keyboard.g,key.keyboard.unknown",
                String.join(",", c.selectedMicrophone, "" + c.micGain, "" + c.playbackVolume, c.recordKey, c.playLastKey));
        Files.delete(FMLPaths.CONFIGDIR.get().resolve("voicenote.json"));
        VoiceNoteConfig.load();
    }
}
