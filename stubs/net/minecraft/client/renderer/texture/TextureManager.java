// Stand-in for Minecraft's texture manager.
package net.minecraft.client.renderer.texture;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.Identifier;

public class TextureManager {
    public final Set<Identifier> registered = new HashSet<>();

    /**
     * Closes nothing, unlike the game's manager.
     */
    public void release(final Identifier id) {
        registered.remove(id);
    }
}
