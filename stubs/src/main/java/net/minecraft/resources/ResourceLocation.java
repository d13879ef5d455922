// Stand-in for Minecraft's ResourceLocation: a namespaced id such as a network channel's name.
package net.minecraft.resources;

/**
 * No character check, unlike Minecraft, which rejects invalid namespaces and paths.
 */
public record ResourceLocation(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
