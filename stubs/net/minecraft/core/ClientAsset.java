// Stand-in for Minecraft's client assets.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    interface Texture {
        Identifier texturePath();
    }

    record DownloadedTexture(Identifier texturePath, String url) implements Texture {}
}
