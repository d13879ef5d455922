// Stand-in for Forge's mod loading: each META-INF/mods.toml on the class path names a mod (its first modId and
// displayName); the class in the same jar or folder annotated @Mod with that id is found with ASM, as Forge scans for
// it, and constructed. The mod's en_us texts are loaded too.
package net.minecraftforge.fml;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.locale.Language;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class ModLoader {
    public static void loadMods() throws Exception {
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/mods.toml"))) {
            String toml;
            try (InputStream in = url.openStream()) {
                toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Only the first modId in the file is read, so a mods.toml listing several mods loads
            // one mod here, where Forge loads each of them.
            String modId = value(toml, "modId");
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                }
            }
            String modClass = findModClass(Path.of(uri).getParent().getParent(), modId);
            ModLoadingContext.active = new ModLoadingContext(modId, value(toml, "displayName"));
            ModLoadingContext.MODS.add(ModLoadingContext.active);
            Language.load(modId);
            Class.forName(modClass).getDeclaredConstructor().newInstance();
            ModLoadingContext.active = null;
        }
    }

    private static String value(String toml, String key) {
        // Only a double-quoted value on one line matches, so TOML's single-quoted or multi-line
        // strings, which Forge's parser accepts, make this throw.
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!m.find()) throw new IllegalStateException("mods.toml has no " + key);
        return m.group(1);
    }

    private static String findModClass(Path root, String modId) throws Exception {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            boolean[] found = {false};
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals("Lnet/minecraftforge/fml/common/Mod;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (name.equals("value") && value.equals(modId)) found[0] = true;
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
            if (found[0]) return reader.getClassName().replace('/', '.');
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + root);
    }
}
