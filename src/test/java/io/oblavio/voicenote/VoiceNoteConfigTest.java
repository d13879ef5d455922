/*
 * Checks that load with no file gives the defaults and that saved values load back unchanged. It
 * then deletes the file and loads again, so other tests that share the config folder start from
 * defaults.
 */
package io.oblavio.voicenote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class VoiceNoteConfigTest {
    @Test
    void missingFileGivesDefaultsAndSavedValuesLoadBack() throws Exception {
        Host.start();
        Files.deleteIfExists(FMLPaths.CONFIGDIR.get().resolve("voicenote.json"));
        VoiceNoteConfig.load();
        VoiceNoteConfig c = VoiceNoteConfig.instance;
        assertEquals(String.join(",", "Varsay\u0131lan", "1.0", "1.0", "key.keyboard.v", "key.keyboard.b"),
                String.join(",", c.selectedMicrophone, "" + c.micGain, "" + c.playbackVolume, c.recordKey, c.playLastKey));

        c.selectedMicrophone = "mic-b";
        c.micGain = 1.5f;
        c.playbackVolume = 0.4f;
        c.recordKey = "key.keyboard.r";
        // key.keyboard.unknown is the name that InputConstants gives its unknown key.
        c.playLastKey = "key.keyboard.unknown";
        VoiceNoteConfig.save();
        VoiceNoteConfig.instance = new VoiceNoteConfig();
        VoiceNoteConfig.load();
        c = VoiceNoteConfig.instance;
        // Float fields print in their shortest form, so 1.5f prints as 1.5 and 0.4f as 0.4.
        assertEquals("mic-b,1.5,0.4,key.keyboard.r,key.keyboard.unknown",
                String.join(",", c.selectedMicrophone, "" + c.micGain, "" + c.playbackVolume, c.recordKey, c.playLastKey));

        Files.delete(FMLPaths.CONFIGDIR.get().resolve("voicenote.json"));
        VoiceNoteConfig.load();
    }
}
