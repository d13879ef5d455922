/*
 * Keeps the user's voice-note settings in one shared static instance and moves them to and from
 * pretty-printed JSON in the Forge config folder, in a file named after the mod id. load starts
 * from a fresh default instance and swaps in the parsed file only when parsing yields an object.
 * save writes whatever instance holds, creating the folder first. Neither throws: failures are
 * logged.
 */
package io.oblavio.voicenote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * VoiceNoteConfig — config/voicenote.json içindeki kullanıcı ayarları (mikrofon, kazanç, ses, tuşlar).
 */
public class VoiceNoteConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static VoiceNoteConfig instance = new VoiceNoteConfig();

    public String selectedMicrophone = "Varsay\u0131lan";
    public float micGain = 1.0f;
    public float playbackVolume = 1.0f;
    public String recordKey = "key.keyboard.v";
    public String playLastKey = "key.keyboard.b";

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(Constants.MOD_ID + ".json");
    }

    public static void load() {
        // Resetting first means that a missing or unreadable file gives defaults, not values left
        // from an earlier load.
        instance = new VoiceNoteConfig();
        if (!Files.exists(file())) return;
        try (Reader reader = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
            VoiceNoteConfig loaded = GSON.fromJson(reader, VoiceNoteConfig.class);
            // An empty file parses to null, so the defaults stay.
            if (loaded != null) instance = loaded;
        } catch (Exception e) {
            Constants.LOG.error("Failed to load VoiceNote config, using defaults", e);
        }
    }

    public static void save() {
        try {
            Files.createDirectories(file().getParent());
            try (Writer writer = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
                GSON.toJson(instance, writer);
            }
        } catch (Exception e) {
            Constants.LOG.error("Failed to save VoiceNote config", e);
        }
    }
}
