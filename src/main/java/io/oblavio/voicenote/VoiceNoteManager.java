/*
 * Records, stores, plays and transfers 16 kHz mono 16-bit little-endian PCM voice notes for the
 * game client. A recording is captured on a background thread, kept as a VoiceNote, announced in
 * chat as a clickable line and can be played through an ActivePlayback. Outgoing notes are split
 * into a header and numbered chunks. Incoming headers open an IncompleteVoiceNote slot that
 * handleChunk fills until every chunk has arrived, after which the merged note joins the same
 * store. All state is static and shared by the recorder thread, the sender threads, the player
 * threads and the game thread.
 */
package io.oblavio.voicenote;

import io.oblavio.voicenote.platform.Services;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceNoteManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("VoiceNoteManager");

    // --- Bellek Yönetimi & Önbellekleme (LRU, 50 Sınır) ---
    private static final int MAX_NOTES = 50;
    /**
     * Access-ordered LinkedHashMap, so a get or a put moves the key to the end; inserting the 51st
     * distinct note evicts the note that was least recently read or written.
     */
    private static final Map<String, VoiceNote> notes = Collections.synchronizedMap(
            new LinkedHashMap<String, VoiceNote>(MAX_NOTES + 1, 1.0f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, VoiceNote> eldest) {
                    // Checked after each put, so the map holds at most MAX_NOTES entries.
                    return size() > MAX_NOTES;
                }
            }
    );

    // --- Ağ İletimi & Reassembly Bileşenleri ---
    private static final Map<String, IncompleteVoiceNote> incomingNotes = new HashMap<>();

    public static void init() {
        // Config must be loaded before recording or playback read VoiceNoteConfig.instance.
        VoiceNoteConfig.load();
        // Generate a test tone for a demo voice note
        int sampleRate = 16000;
        double duration = 3.0;
        // 16000 * 3.0 gives 48000 samples, so the buffer is 96000 bytes at two bytes per sample.
        int numSamples = (int) (sampleRate * duration);
        byte[] dummyData = new byte[numSamples * 2];
        for (int i = 0; i < numSamples; i++) {
            double t = i / (double) sampleRate;
            // The pitch sweeps linearly from 300 Hz at t=0 to 600 Hz at t=3, with a 5 Hz wobble of
            // up to plus or minus 50 Hz on top.
            double freq = 300.0 + (300.0 * (t / duration)) + (50.0 * Math.sin(2.0 * Math.PI * 5.0 * t));
            double val = 12000.0 * Math.sin(2.0 * Math.PI * freq * t);
            short sample = (short) val;
            // Low byte first, then high byte, to match the little-endian format used by recording
            // and playback.
            dummyData[i * 2] = (byte) (sample & 0xFF);
            dummyData[i * 2 + 1] = (byte) ((sample >> 8) & 0xFF);
        }

        // At 16000 Hz the 96000 bytes give the note a durationSeconds of 3.0.
        VoiceNote demo = new VoiceNote("someone-demo", "someone", dummyData, sampleRate);
        addNote(demo);
    }

    /**
     * Notes with an id already present replace the stored note, and every added note becomes the
     * target of playLastVoiceNote.
     */
    public static void addNote(VoiceNote note) {
        notes.put(note.id, note);
        lastReceivedNote = note;
    }

    private static VoiceNote lastReceivedNote = null;

    public static VoiceNote getLastReceivedNote() {
        return lastReceivedNote;
    }

    /**
     * Acts as a toggle: if the last note is already playing it is stopped and discarded, otherwise
     * it starts from its stored currentSampleIndex.
     */
    public static void playLastVoiceNote() {
        VoiceNote note = getLastReceivedNote();
        if (note != null) {
            ActivePlayback playback = getOrCreatePlayback(note);
            if (playback.isPlaying) {
                stopCurrentPlayback(); // toggle stop
            } else {
                playback.start();
            }
        } else {
            // The error is shown only when f_91074_ is non-null; otherwise the call does nothing.
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("voicenote.error.not_found"), true);
            }
        }
    }

    public static VoiceNote getNote(String id) {
        return notes.get(id);
    }

    // --- Ses Cihazlarını Listeleyip Yapılandırma Yardımcısı ---
    public static Mixer getSelectedMicrophoneMixer() {
        // Returns null for the fixed literal default name or for null, which makes the recorder
        // fall back to AudioSystem's default line.
        String selected = VoiceNoteConfig.instance.selectedMicrophone;
        if ("Varsay\u0131lan".equals(selected) || selected == null) {
            return null; // Default target line system default line
        }

        Mixer.Info[] infos = AudioSystem.getMixerInfo();
        for (Mixer.Info info : infos) {
            // The first mixer whose name matches exactly is used; if none matches, or getMixer
            // throws, null is returned and the default line is used.
            if (info.getName().equals(selected)) {
                try {
                    return AudioSystem.getMixer(info);
                } catch (Exception ignored) {}
            }
        }
        return null;
    }

    // --- Kayıt Altyapısı (Asenkron Thread) ---
    private static TargetDataLine targetLine;
    /**
     * Replaced both by startRecording and again by the recorder thread once the line is open, so
     * the bytes collected belong to the open line.
     */
    private static ByteArrayOutputStream recordStream;
    private static boolean isRecording = false;
    private static long recordStartTime;
    
    // Ölçülen ses şiddeti verileri
    private static final float[] liveAmplitudes = new float[32];
    /**
     * Next slot to overwrite in the liveAmplitudes ring.
     */
    private static int liveAmplitudesIndex = 0;

    /**
     * A second call while recording returns at once, so only one recorder thread is started per
     * session.
     */
    public static synchronized void startRecording() {
        if (isRecording) return;
        isRecording = true;
        LOGGER.info("Starting audio recording...");
        recordStream = new ByteArrayOutputStream();
        recordStartTime = System.currentTimeMillis();
        
        // The ring is cleared under its own lock because the game thread may be reading it through
        // getLiveAmplitudes.
        synchronized (liveAmplitudes) {
            Arrays.fill(liveAmplitudes, 0f);
            liveAmplitudesIndex = 0;
        }

        Thread recThread = new Thread(() -> {
            try {
                // 16000 Hz, 16-bit, one channel, signed, little-endian; every other method assumes
                // this layout and a 16000 sample rate.
                AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
                DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);

                // A configured mixer is used only if it supports this format; otherwise the system
                // default line is checked and used.
                Mixer selectedMixer = getSelectedMicrophoneMixer();
                if (selectedMixer != null && selectedMixer.isLineSupported(info)) {
                    targetLine = (TargetDataLine) selectedMixer.getLine(info);
                } else {
                    if (!AudioSystem.isLineSupported(info)) {
                        LOGGER.warn("Microphone target line is not supported on this system!");
                        Minecraft.m_91087_().execute(() -> {
                            if (Minecraft.m_91087_().f_91074_ != null) {
                                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("voicenote.error.mic_unsupported"), false);
                            }
                        });
                        // Clearing the flag lets a later startRecording start a new attempt.
                        isRecording = false;
                        return;
                    }
                    targetLine = (TargetDataLine) AudioSystem.getLine(info);
                }

                targetLine.open(format);
                targetLine.start();
                // The stream and start time are reset after opening, so the time spent opening the
                // line counts toward neither the length limit nor the data.
                recordStream = new ByteArrayOutputStream();
                recordStartTime = System.currentTimeMillis();

                Minecraft.m_91087_().execute(() -> {
                    if (Minecraft.m_91087_().f_91074_ != null) {
                        Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("voicenote.chat.recording_started"), true);
                    }
                });

                byte[] buffer = new byte[1024];
                // Gain is read once per recording, so changing it mid-recording has no effect
                // until the next one.
                float gain = VoiceNoteConfig.instance.micGain;

                // The loop ends when stopRecordingAndGet clears isRecording or after 120000 ms,
                // and each pass blocks in read for up to 1024 bytes.
                while (isRecording) {
                    // Failsafe limit: maksimum 120 saniye (2 dakika)
                    if (System.currentTimeMillis() - recordStartTime > 120000) {
                        LOGGER.info("Recording reached maximum limit of 120 seconds. Stopping.");
                        break;
                    }

                    int read = targetLine.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        // Gain uygulama
                        if (gain != 1.0f) {
                            // Each sample is scaled and clamped; for example 20000 at gain 2.0
                            // gives 40000, which is clamped to 32767.
                            for (int i = 0; i < read / 2; i++) {
                                int idx = i * 2;
                                short current = (short) ((buffer[idx + 1] & 0xFF) << 8 | (buffer[idx] & 0xFF));
                                int newVol = Math.round(current * gain);
                                // Clipping Limitleri
                                newVol = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, newVol));
                                buffer[idx] = (byte) (newVol & 0xFF);
                                buffer[idx + 1] = (byte) ((newVol >> 8) & 0xFF);
                            }
                        }

                        // Canlı anlık genlik dalgası verisini hesapla
                        long sum = 0;
                        // The level is the mean absolute sample value of the bytes just read, so a
                        // full 1024-byte buffer averages 512 samples.
                        for (int i = 0; i < read / 2; i++) {
                            int idx = i * 2;
                            short val = (short) ((buffer[idx + 1] & 0xFF) << 8 | (buffer[idx] & 0xFF));
                            sum += Math.abs(val);
                        }
                        // read is always positive here, so the division is over at least one
                        // sample whenever read is 2 or more.
                        float avg = (read == 0) ? 0 : (float) sum / (read / 2);
                        
                        synchronized (liveAmplitudes) {
                            liveAmplitudes[liveAmplitudesIndex] = avg;
                            liveAmplitudesIndex = (liveAmplitudesIndex + 1) % liveAmplitudes.length;
                        }

                        // The stored bytes are the gain-adjusted ones, not the raw microphone
                        // data.
                        recordStream.write(buffer, 0, read);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Failed to record audio asynchronously", e);
                Minecraft.m_91087_().execute(() -> {
                    if (Minecraft.m_91087_().f_91074_ != null) {
                        Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237110_("voicenote.error.mic_failed", e.getMessage()), false);
                    }
                });
                // Cleared after a failure so startRecording can be called again.
                isRecording = false;
            } finally {
                try {
                    if (targetLine != null) {
                        targetLine.close();
                    }
                } catch (Exception ignored) {}
            }
        }, "VoiceNote-Recorder");
        recThread.setDaemon(true);
        recThread.start();
    }

    /**
     * Returns the 32 levels oldest first: the write index points at the oldest slot, so copying
     * from it onward and wrapping modulo 32 puts the newest value last.
     */
    public static float[] getLiveAmplitudes() {
        float[] copy = new float[liveAmplitudes.length];
        synchronized (liveAmplitudes) {
            for (int i = 0; i < liveAmplitudes.length; i++) {
                copy[i] = liveAmplitudes[(liveAmplitudesIndex + i) % liveAmplitudes.length];
            }
        }
        return copy;
    }

    /**
     * Only clears the flag and stops the line; the recorder thread notices the flag, leaves its
     * loop and closes the line in its finally block.
     */
    public static synchronized VoiceNote stopRecordingAndGet() {
        if (!isRecording) return null;
        isRecording = false;
        LOGGER.info("Stopping audio recording...");

        try {
            if (targetLine != null) {
                targetLine.stop();
            }
            
            // The bytes captured so far are copied; a read still in progress on the recorder
            // thread may add to the stream after this copy.
            byte[] audioData = recordStream != null ? recordStream.toByteArray() : new byte[0];
            long duration = System.currentTimeMillis() - recordStartTime;

            // Anything under 500 ms since the start time is dropped and null is returned, which
            // stopRecording reports as a too-short recording.
            if (duration < 500) {
                LOGGER.info("Recording too short, discarding.");
                return null;
            }

            // The id is the current millisecond count after a fixed prefix, which passes
            // isValidNoteId.
            String id = "vn-" + System.currentTimeMillis();
            // Falls back to a fixed name when f_91074_ is null.
            String sender = (Minecraft.m_91087_().f_91074_ != null) ? Minecraft.m_91087_().f_91074_.m_7755_().getString() : "Oyuncu";
            return new VoiceNote(id, sender, audioData, 16000);
        } catch (Exception e) {
            LOGGER.error("Failed to finalize audio recording", e);
            return null;
        }
    }

    /**
     * A null result, from a short recording or a failure, shows the same too-short message; a kept
     * note is stored and announced in chat but not sent over the network here.
     */
    public static synchronized void stopRecording() {
        VoiceNote vn = stopRecordingAndGet();
        if (vn != null) {
            addNote(vn);
            sendVoiceNoteToChat(vn);
        } else {
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("voicenote.chat.recording_short"), true);
            }
        }
    }

    public static boolean isRecording() {
        return isRecording;
    }

    // --- Sohbet Arayüzüne Ses Mesajı Önizlemesi Gönderme ---
    public static void sendVoiceNoteToChat(VoiceNote note) {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        // Duration is truncated to whole seconds; 125.7 s gives m=2 and s=5, shown as 2:05.
        int totalSec = (int) note.durationSeconds;
        int m = totalSec / 60;
        int s = totalSec % 60;
        String duration = String.format("%d:%02d", m, s);

        MutableComponent msg = Component.m_237110_("voicenote.chat.message", note.sender, duration);
        // The line gets a fixed color, hover text and a click that runs the voicenote gui command
        // with the note id, which is how the note is opened later.
        Style style = Style.f_131099_
            .m_131148_(TextColor.m_131266_(0x8A2BE2)) // Mürekkepli Mor / Mavi
            .m_131136_(true)
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
                Component.m_237115_("voicenote.chat.hover")))
            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/voicenote gui " + note.id));
        msg.m_6270_(style);

        Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(msg);
    }

    // --- Aktif Ses Oynatma Kontrolcüleri ---
    private static ActivePlayback currentPlayback;

    /**
     * Public static and not read within these files; any other code can set or read it.
     */
    public static VoiceNote previewNote = null;

    /**
     * Only one playback exists at a time: asking for a different note id stops the current one
     * before replacing it, while asking for the same id returns the existing object with its
     * position and speed.
     */
    public static synchronized ActivePlayback getOrCreatePlayback(VoiceNote note) {
        if (currentPlayback == null || !currentPlayback.note.id.equals(note.id)) {
            if (currentPlayback != null) {
                currentPlayback.stop();
            }
            currentPlayback = new ActivePlayback(note);
        }
        return currentPlayback;
    }

    public static synchronized void stopCurrentPlayback() {
        if (currentPlayback != null) {
            currentPlayback.stop();
            currentPlayback = null;
        }
    }

    // --- Ağ İletimlerine (Network Channel) Gönderim ---
    public static void sendVoiceNoteOverNetwork(VoiceNote note) {
        // Transfer runs on its own daemon thread because it sleeps between packets.
        Thread senderThread = new Thread(() -> {
            try {
                // Veri 24 KB'lık parçalara bölünür
                byte[] data = note.audioData;
                int chunkSize = 24576; // 24 KB
                // For the 96000-byte demo note, 96000 / 24576 rounds up to 4 chunks: three of
                // 24576 bytes and a last one of 22272 bytes.
                int totalChunks = (int) Math.ceil((double) data.length / chunkSize);

                LOGGER.info("Sending VoiceNote {} over network (Total Chunks: {})", note.id, totalChunks);

                // 1. Header Gönder
                Services.PLATFORM.sendVoiceNoteHeader(note.id, note.sender, note.durationSeconds, totalChunks);
 
                // The header is sent first so the receiver's handleHeader has created the slot
                // that handleChunk needs; chunks arriving before it are dropped.
                Thread.sleep(30);

                // 2. Parça (Chunk) Gönder
                for (int i = 0; i < totalChunks; i++) {
                    int start = i * chunkSize;
                    int end = Math.min(data.length, start + chunkSize);
                    byte[] chunkData = new byte[end - start];
                    System.arraycopy(data, start, chunkData, 0, chunkData.length);

                    // Chunk indices run from 0 to totalChunks minus 1 and fill the slots of the
                    // receiver's IncompleteVoiceNote.
                    Services.PLATFORM.sendVoiceNoteChunk(note.id, i, chunkData);

                    // Paket gönderimleri arasında 25ms beklenir
                    Thread.sleep(25);
                }
                
                LOGGER.info("VoiceNote {} successfully sent over network.", note.id);
            } catch (InterruptedException ignored) {
                LOGGER.warn("VoiceNote packet sender thread was interrupted.");
            } catch (Exception e) {
                LOGGER.error("Error transmitting VoiceNote over custom channel", e);
            }
        }, "VoiceNote-Sender-" + note.id);
        senderThread.setDaemon(true);
        senderThread.start();
    }

    /**
     * The id must pass the character check and the header must claim 1 to 300 chunks and a
     * duration above 0 and at most 150 seconds; anything else is rejected before any slot is made.
     */
    public static synchronized void handleHeader(String id, String sender, double duration, int totalChunks) {
        if (!isValidNoteId(id)) {
            LOGGER.warn("Received VoiceNote Header with an invalid id. Rejecting.");
            return;
        }
        if (totalChunks <= 0 || totalChunks > 300 || duration <= 0 || duration > 150) {
            LOGGER.warn("Received invalid VoiceNote Header: duration={}, chunks={}. Rejecting.", duration, totalChunks);
            return;
        }
        long now = System.currentTimeMillis();
        // Stale slots older than 30000 ms are removed only here, when a new header arrives.
        incomingNotes.values().removeIf(note -> (now - note.creationTime) > 30000);

        // A duplicate header for a stored or in-progress id is ignored, so the existing slot keeps
        // its received chunks.
        if (notes.containsKey(id) || incomingNotes.containsKey(id)) return;
        LOGGER.info("Received VoiceNote Header {} from {}, expecting {} chunks.", id, sender, totalChunks);
        incomingNotes.put(id, new IncompleteVoiceNote(id, sender, duration, totalChunks));
    }

    /**
     * Accepts a non-empty id made only of ASCII letters, digits, underscore, hyphen, dot or plus;
     * null or empty returns false.
     */
    private static boolean isValidNoteId(String id) {
        if (id == null || id.isEmpty()) return false;
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            boolean allowed = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                    || c == '_' || c == '-' || c == '.' || c == '+';
            if (!allowed) return false;
        }
        return true;
    }

    /**
     * Chunks for unknown or expired ids are silently dropped.
     */
    public static synchronized void handleChunk(String id, int chunkIndex, byte[] data) {
        IncompleteVoiceNote incoming = incomingNotes.get(id);
        if (incoming == null) return;

        // Returns true only once every slot is filled, after which the slot is removed so further
        // chunks for this id are ignored.
        boolean completed = incoming.addChunk(chunkIndex, data);
        if (completed) {
            LOGGER.info("VoiceNote {} fully reassembled. Adding to player context.", id);
            incomingNotes.remove(id);

            // The rebuilt note always uses 16000 Hz, and its duration is recomputed from the
            // merged byte count rather than the header value.
            byte[] mergedData = incoming.merge();
            VoiceNote vn = new VoiceNote(id, incoming.sender, mergedData, 16000);
            addNote(vn);
            sendVoiceNoteToChat(vn);
        }
    }

    // --- Veri Yapıları ---
    public static class VoiceNote {
        /**
         * Immutable apart from the shared audioData array; duration and a 32-bar waveform are
         * derived once in the constructor.
         */
        public final String id;
        public final String sender;
        public final byte[] audioData;
        public final int sampleRate;
        /**
         * Byte count divided by sampleRate times 2; 96000 bytes at 16000 Hz gives 3.0 seconds.
         */
        public final double durationSeconds;
        public final byte[] waveform;

        public VoiceNote(String id, String sender, byte[] audioData, int sampleRate) {
            this.id = id;
            this.sender = sender;
            this.audioData = audioData;
            this.sampleRate = sampleRate;
            // PCM 16-bit, 1 kanal: Süre = boyut / (sampleRate * 2 byte)
            this.durationSeconds = (double) audioData.length / (sampleRate * 2);
            this.waveform = generateWaveform(audioData, 32);
        }

        /**
         * Splits the samples into numSamples equal blocks, averages the absolute values in each
         * and maps the average to a bar height.
         */
        private byte[] generateWaveform(byte[] data, int numSamples) {
            byte[] result = new byte[numSamples];
            if (data == null || data.length == 0) return result;
            int samplesCount = data.length / 2;
            // For 48000 samples and 32 bars each block holds 1500 samples; fewer than 32 samples
            // gives a block size of 1, so the later bars find no data and get the minimum.
            int blockSize = Math.max(1, samplesCount / numSamples);
            for (int i = 0; i < numSamples; i++) {
                long sum = 0;
                int count = 0;
                // The bound stops before reading past the last complete two-byte sample, so an odd
                // trailing byte is ignored.
                for (int j = 0; j < blockSize && (i * blockSize + j) * 2 + 1 < data.length; j++) {
                    int idx = (i * blockSize + j) * 2;
                    short val = (short) ((data[idx + 1] & 0xFF) << 8 | (data[idx] & 0xFF));
                    sum += Math.abs(val);
                    count++;
                }
                // The average is scaled by 18/6000 and clamped to 3..18: 6000 or more gives 18,
                // 1000 gives 3, and silence also gives 3.
                int avg = (count == 0) ? 0 : (int) (sum / count);
                // Scale the average amplitude to a bar height between 3 and 18
                result[i] = (byte) Math.min(18, Math.max(3, avg * 18 / 6000));
            }
            return result;
        }
    }

    /**
     * Holds the chunks of one incoming note by index until all have arrived; creationTime drives
     * the 30-second expiry in handleHeader.
     */
    private static class IncompleteVoiceNote {
        public final String id;
        public final String sender;
        public final double durationSeconds;
        /**
         * Its length is the header's totalChunks, which fixes how many chunks completion needs.
         */
        public final byte[][] chunks;
        private int chunksReceived = 0;
        public final long creationTime;

        public IncompleteVoiceNote(String id, String sender, double durationSeconds, int totalChunks) {
            this.id = id;
            this.sender = sender;
            this.durationSeconds = durationSeconds;
            this.chunks = new byte[totalChunks][];
            this.creationTime = System.currentTimeMillis();
        }

        /**
         * Out-of-range indices and repeats of an already filled index are ignored, so duplicates
         * cannot count twice toward completion.
         */
        public synchronized boolean addChunk(int index, byte[] chunkData) {
            if (index >= 0 && index < chunks.length && chunks[index] == null) {
                chunks[index] = chunkData;
                chunksReceived++;
            }
            return chunksReceived == chunks.length;
        }

        /**
         * Concatenates chunks in index order, skipping null slots, into one array sized to the sum
         * of their lengths.
         */
        public byte[] merge() {
            int totalLength = 0;
            for (byte[] c : chunks) {
                if (c != null) totalLength += c.length;
            }
            byte[] result = new byte[totalLength];
            int offset = 0;
            for (byte[] c : chunks) {
                if (c != null) {
                    System.arraycopy(c, 0, result, offset, c.length);
                    offset += c.length;
                }
            }
            return result;
        }
    }

    // --- Aktif Oynatma Sınıfı ---
    public static class ActivePlayback {
        /**
         * One player per note: it holds the read position and speed and runs a single daemon
         * thread that writes samples to a SourceDataLine.
         */
        public final VoiceNote note;
        /**
         * Source samples advanced per output sample; 2.0 plays every second sample, doubling the
         * pace, and 0.5 repeats each sample.
         */
        public float speed = 1.0f;
        /**
         * Fractional sample position, shared between the player thread and callers of seek and
         * getProgressSeconds.
         */
        public double currentSampleIndex = 0.0;
        public boolean isPlaying = false;
        private SourceDataLine line;
        private Thread thread;

        public ActivePlayback(VoiceNote note) {
            this.note = note;
        }

        /**
         * A running thread is stopped first, so at most one player thread runs per object;
         * playback resumes from currentSampleIndex.
         */
        public synchronized void start() {
            if (thread != null) {
                stop();
            }
            this.isPlaying = true;
            this.thread = new Thread(this::playLoop, "VoiceNote-Player-" + note.id);
            this.thread.setDaemon(true);
            this.thread.start();
        }

        /**
         * Setting true wakes a player thread blocked in wait within playLoop.
         */
        public synchronized void setPlaying(boolean playing) {
            this.isPlaying = playing;
            if (playing) {
                notifyAll();
            }
        }

        /**
         * Clamped to the note's sample range; seeking to 10 s in a 3 s note at 16000 Hz sets
         * 48000, the end.
         */
        public synchronized void seek(double seconds) {
            double targetSample = seconds * note.sampleRate;
            int maxSamples = note.audioData.length / 2;
            this.currentSampleIndex = Math.min(maxSamples, Math.max(0, targetSample));
        }

        /**
         * Interrupts the thread so a sleep or wait ends at once, and closes the line, which also
         * makes a blocked write return.
         */
        public synchronized void stop() {
            this.isPlaying = false;
            if (this.thread != null) {
                this.thread.interrupt();
                this.thread = null;
            }
            if (this.line != null) {
                try {
                    this.line.stop();
                    this.line.close();
                } catch (Exception ignored) {}
                this.line = null;
            }
        }

        /**
         * Sample position divided by rate; 24000 at 16000 Hz gives 1.5 seconds.
         */
        public double getProgressSeconds() {
            return currentSampleIndex / note.sampleRate;
        }

        private void playLoop() {
            try {
                AudioFormat format = new AudioFormat(note.sampleRate, 16, 1, true, false);
                line = AudioSystem.getSourceDataLine(format);
                line.open(format);
                line.start();

                // 16-bit mono, so the sample count is half the byte count.
                int maxSamples = note.audioData.length / 2;
                // 512 bytes hold 256 output samples per write.
                byte[] outBuffer = new byte[512];

                while (isPlaying) {
                    synchronized (this) {
                        while (!isPlaying) {
                            wait();
                        }
                    }

                    int outCursor = 0;
                    // Works on a local copy of the position, so a seek made while the buffer is
                    // being filled takes effect on the next pass.
                    double tempIdx = this.currentSampleIndex;
                    // Volume is read every buffer, so a config change is heard within one buffer.
                    float currentVol = VoiceNoteConfig.instance.playbackVolume;

                    while (outCursor < outBuffer.length && tempIdx < maxSamples) {
                        int srcIdx = (int) Math.floor(tempIdx);
                        // floor picks the sample at or before the fractional position; there is no
                        // interpolation between neighbours.
                        if (srcIdx >= maxSamples || srcIdx < 0) break;

                        short val = (short) ((note.audioData[srcIdx * 2 + 1] & 0xFF) << 8 | (note.audioData[srcIdx * 2] & 0xFF));
                        int newVal = Math.round(val * currentVol);
                        newVal = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, newVal));
                        
                        outBuffer[outCursor] = (byte) (newVal & 0xFF);
                        outBuffer[outCursor + 1] = (byte) ((newVal >> 8) & 0xFF);
                        outCursor += 2;

                        // Stepping by speed is what changes the playback rate; a speed of 0 would
                        // keep writing the same sample.
                        tempIdx += this.speed;
                    }

                    synchronized (this) {
                        this.currentSampleIndex = tempIdx;
                    }

                    // An empty buffer means the end was reached, so the position is reset to 0 and
                    // the loop ends, leaving the next start to play from the beginning.
                    if (outCursor > 0) {
                        line.write(outBuffer, 0, outCursor);
                        Thread.sleep(8); // 8ms sync sleep
                    } else {
                        synchronized (this) {
                            this.isPlaying = false;
                            this.currentSampleIndex = 0;
                        }
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // Playback interrupted
            } catch (Exception e) {
                LOGGER.error("Audio playback loop exception", e);
            } finally {
                // Runs on every exit, normal, interrupted or failed, so the line is released and
                // isPlaying ends false.
                synchronized (this) {
                    if (line != null) {
                        try {
                            line.stop();
                            line.close();
                        } catch (Exception ignored) {}
                        line = null;
                    }
                    isPlaying = false;
                }
            }
        }
    }
}
