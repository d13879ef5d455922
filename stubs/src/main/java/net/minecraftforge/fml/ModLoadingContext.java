// Stand-in for Forge's ModLoadingContext: one for each loaded mod, holding the extension points it registers.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class ModLoadingContext {
    public static final List<ModLoadingContext> MODS = new CopyOnWriteArrayList<>();
    static ModLoadingContext active;
    public final String modId, displayName;
    private final Map<Class<?>, Supplier<?>> extensionPoints = new ConcurrentHashMap<>();

    ModLoadingContext(String modId, String displayName) {
        this.modId = modId;
        this.displayName = displayName;
    }

    /**
     * Gives null outside a mod's construction, unlike Forge, whose get() returns a thread-local
     * context and never null.
     */
    public static ModLoadingContext get() {
        return active;
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T> T getExtensionPoint(Class<T> point) {
        Supplier<?> extension = extensionPoints.get(point);
        return extension == null ? null : point.cast(extension.get());
    }
}
