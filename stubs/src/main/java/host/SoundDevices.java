// Stand-in sound devices for machines without a sound card (a javax.sound.sampled MixerProvider, registered in
// META-INF/services): one capture device per input WAV file, named after the file (the first is the system default),
// whose line delivers that file's samples from its start at the real-time rate and silence after its end; and one
// playback device, "Speaker", whose line takes samples at the real-time rate and writes each opened line's sound to its
// own WAV file in the output folder. 16 kHz, 16-bit, mono, signed little-endian. The lines are dynamic proxies that
// answer the calls the Java Sound API makes; other calls get an empty answer.
package host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevices extends MixerProvider {
    public static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);
    private static final int BYTES_PER_SECOND = 32000, PLAYBACK_BUFFER = 4096;
    private static final AtomicInteger playedLines = new AtomicInteger();
    private static volatile Mixer[] mixers = new Mixer[0];
    private static volatile Path output;

    private interface Calls {
        Object call(String method, Object[] args) throws Exception;
    }

    public static void configure(List<Path> microphones, Path outputDir) throws Exception {
        Files.createDirectories(outputDir);
        output = outputDir;
        List<Mixer> devices = new ArrayList<>();
        for (Path mic : microphones) devices.add(device(mic.getFileName().toString().replaceFirst("\\.wav$", ""), TargetDataLine.class, mic));
        devices.add(device("Speaker", SourceDataLine.class, null));
        mixers = devices.toArray(Mixer[]::new);
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return Arrays.stream(mixers).map(Mixer::getMixerInfo).toArray(Mixer.Info[]::new);
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        for (Mixer mixer : mixers) {
            if (info == null || mixer.getMixerInfo() == info) return mixer;
        }
        throw new IllegalArgumentException("No such mixer: " + info);
    }

    private static Mixer device(String name, Class<? extends DataLine> lineType, Path input) {
        Mixer.Info info = new Mixer.Info(name, "VoiceNote host", "Stand-in sound device", "1.0") {};
        DataLine.Info lineInfo = new DataLine.Info(lineType, FORMAT);
        return proxy(Mixer.class, name, (method, args) -> switch (method) {
            case "getMixerInfo" -> info;
            case "isLineSupported" -> lineInfo.matches((Line.Info) args[0]);
            case "getSourceLineInfo" -> lineType == SourceDataLine.class ? new Line.Info[]{lineInfo} : new Line.Info[0];
            case "getTargetLineInfo" -> lineType == TargetDataLine.class ? new Line.Info[]{lineInfo} : new Line.Info[0];
            case "getLine" -> input != null ? new Capture(lineInfo, input).line(TargetDataLine.class) : new Playback(lineInfo).line(SourceDataLine.class);
            default -> null;
        });
    }

    private static <T> T proxy(Class<T> type, String name, Calls calls) {
        return type.cast(Proxy.newProxyInstance(SoundDevices.class.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "toString": return name;
                default:
                    Object result = calls.call(method.getName(), args);
                    Class<?> r = method.getReturnType();
                    if (result != null || r == void.class) return result;
                    return r.isArray() ? Array.newInstance(r.getComponentType(), 0) : r.isPrimitive() ? Array.get(Array.newInstance(r, 1), 0) : null;
            }
        }));
    }

    /** What the two kinds of line share: open, started and stopped, and their clock. */
    private abstract static class DeviceLine {
        final DataLine.Info info;
        volatile boolean open, running;
        long started;

        DeviceLine(DataLine.Info info) {
            this.info = info;
        }

        abstract Object call(String method, Object[] args) throws Exception;

        <T extends DataLine> T line(Class<T> type) {
            return proxy(type, type.getSimpleName(), (method, args) -> switch (method) {
                // open ignores any format or buffer size it is given, so getFormat always reports
                // FORMAT and getBufferSize 4096, whereas a real line opens with the requested
                // values.
                case "open" -> open = true;
                case "start" -> {
                    // Only the first start sets the clock, and stop never pauses it, so a restart
                    // resumes at the elapsed time; a real line's position does not advance while
                    // the line is stopped.
                    if (started == 0) started = System.nanoTime();
                    yield running = true;
                }
                case "stop" -> running = false;
                case "isOpen" -> open;
                case "isRunning", "isActive" -> running;
                case "getFormat" -> FORMAT;
                case "getLineInfo" -> info;
                default -> call(method, args);
            });
        }

        /** What the line's clock has played or captured since start(), in whole frames. */
        long clockBytes() {
            return started == 0 ? 0 : (System.nanoTime() - started) * BYTES_PER_SECOND / 1_000_000_000L & ~1L;
        }
    }

    private static class Capture extends DeviceLine {
        private final byte[] samples;
        private long delivered;

        Capture(DataLine.Info info, Path input) throws Exception {
            super(info);
            try (AudioInputStream in = AudioSystem.getAudioInputStream(FORMAT, AudioSystem.getAudioInputStream(input.toFile()))) {
                this.samples = in.readAllBytes();
            }
        }

        @Override
        Object call(String method, Object[] args) {
            return switch (method) {
                case "close" -> open = running = false;
                case "available" -> (int) (clockBytes() - delivered);
                case "read" -> read((byte[]) args[0], (int) args[1], (int) args[2]);
                default -> null;
            };
        }

        private int read(byte[] buffer, int offset, int length) {
            // An odd length is rounded down to whole frames here, whereas a real
            // TargetDataLine.read throws IllegalArgumentException.
            length &= ~1;
            while (running && delivered + length > clockBytes()) LockSupport.parkNanos(1_000_000);
            int n = (int) Math.min(length, clockBytes() - delivered);
            for (int i = 0; i < n; i++, delivered++) buffer[offset + i] = delivered < samples.length ? samples[(int) delivered] : 0;
            return n;
        }
    }

    private static class Playback extends DeviceLine {
        private final ByteArrayOutputStream sound = new ByteArrayOutputStream();

        Playback(DataLine.Info info) {
            super(info);
        }

        @Override
        Object call(String method, Object[] args) throws Exception {
            return switch (method) {
                case "close" -> close();
                case "getBufferSize" -> PLAYBACK_BUFFER;
                case "write" -> write((byte[]) args[0], (int) args[1], (int) args[2]);
                // drain and flush get this empty answer and return at once, whereas a real
                // SourceDataLine's drain blocks until the queued data has played.
                default -> null;
            };
        }

        /**
         * Only close ends the wait below; stop does not, whereas a real write stops blocking once
         * its line is stopped.
         */
        private int write(byte[] buffer, int offset, int length) {
            while (open && sound.size() + length > clockBytes() + PLAYBACK_BUFFER) LockSupport.parkNanos(1_000_000);
            synchronized (this) {
                if (!open) return 0;
                sound.write(buffer, offset, length);
            }
            return length;
        }

        private synchronized Object close() throws Exception {
            if (!open) return null;
            open = running = false;
            byte[] bytes = sound.toByteArray();
            Path file = output.resolve(String.format("played-%03d.wav", playedLines.incrementAndGet()));
            Path partial = output.resolve(file.getFileName() + ".part");
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes), FORMAT, bytes.length / 2), AudioFileFormat.Type.WAVE, partial.toFile());
            Files.move(partial, file, StandardCopyOption.ATOMIC_MOVE);
            return null;
        }
    }
}
