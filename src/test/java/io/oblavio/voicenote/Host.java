/*
 * Builds, once per JVM, the game that the tests share. It creates a temp folder with two
 * microphone WAV files, points SoundDevices at them and at a sounds folder for played output, sets
 * FMLPaths.gameDir to the folder, loads the mods and creates a client named Alice. The other
 * helpers make and read 16 kHz 16-bit little-endian PCM, wait for played files while the game
 * runs, and act on the open screen and on chat.
 */
package io.oblavio.voicenote;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import host.SoundDevices;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/** The tests' game: the stand-in client, headless, run on the test thread, with microphones mic-a and mic-b. */
final class Host {
    static Path dir;
    /**
     * MIC_B's amplitude of 20000, doubled, passes 32767, which SoundTest relies on to see
     * clipping.
     */
    static final byte[] MIC_A = tone(440, 8000, 5), MIC_B = tone(220, 20000, 5);

    static synchronized Minecraft start() throws Exception {
        // Only the first call sets things up; later calls just return the current client.
        if (dir == null) {
            dir = Files.createTempDirectory("voicenote");
            wav(dir.resolve("mic-a.wav"), MIC_A);
            wav(dir.resolve("mic-b.wav"), MIC_B);
            SoundDevices.configure(List.of(dir.resolve("mic-a.wav"), dir.resolve("mic-b.wav")), dir.resolve("sounds"));
            FMLPaths.gameDir = dir;
            ModLoader.loadMods();
            new Minecraft("Alice");
        }
        return Minecraft.m_91087_();
    }

    static byte[] tone(double hz, int amplitude, double seconds) {
        // Each sample takes two bytes, low byte first: tone(440, 8000, 5) gives 80000 samples,
        // which is 160000 bytes.
        byte[] pcm = new byte[(int) (16000 * seconds) * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / 16000));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    static short sample(byte[] pcm, int i) {
        // The low byte is masked so that its sign does not spread into the high byte: bytes 0x18
        // and 0xFC give -1000.
        return (short) (pcm[2 * i + 1] << 8 | pcm[2 * i] & 0xFF);
    }

    static void wav(Path file, byte[] pcm) throws Exception {
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), SoundDevices.FORMAT, pcm.length / 2), AudioFileFormat.Type.WAVE, file.toFile());
    }

    static int playedCount() throws Exception {
        try (var files = Files.list(dir.resolve("sounds"))) {
            // Only finished .wav files count, not the .part files that SoundDevices writes before
            // its atomic rename.
            return (int) files.filter(f -> f.toString().endsWith(".wav")).count();
        }
    }

    /** The sound of the line that was opened after {@code before} others, once it is closed. */
    static byte[] played(int before) throws Exception {
        // SoundDevices numbers files from 1 in the order lines are closed, padded to three digits:
        // with before = 4 this reads played-005.wav.
        Path file = dir.resolve("sounds").resolve(String.format("played-%03d.wav", before + 1));
        until(() -> Files.exists(file), 10000);
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file.toFile())) {
            return in.readAllBytes();
        }
    }

    /** Runs the game until the condition holds. */
    static void until(BooleanSupplier condition, long millis) throws Exception {
        // Checks the condition before each 50 ms run of the game and fails once the deadline has
        // passed.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Minecraft.m_91087_().runFor(50)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }

    /** The command that clicking the newest chat message runs. */
    static String clickCommand() {
        List<Component> chat = Minecraft.m_91087_().f_91065_.m_93076_().messages;
        return chat.get(chat.size() - 1).m_7383_().m_131182_().m_130623_();
    }

    /** Clicks the visible button of the open screen whose text begins with {@code label}. */
    static void click(String label) {
        Minecraft mc = Minecraft.m_91087_();
        for (Button b : mc.f_91080_.widgets) {
            // The first visible match in widget order wins, so when one label begins another, as
            // Play does Play Last Key, the click hits whichever button comes first.
            if (b.f_93624_ && b.m_6035_().getString().startsWith(label)) {
                mc.mouseClicked(b.x + 1, b.y + 1);
                return;
            }
        }
        fail("No button " + label + " on " + mc.f_91080_);
    }
}
