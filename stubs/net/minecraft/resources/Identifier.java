// Stand-in for Minecraft's resource Identifier.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * Accepts any strings, whereas the game's Identifier rejects invalid characters.
     */
    public static Identifier fromNamespaceAndPath(final String namespace, final String path) {
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
