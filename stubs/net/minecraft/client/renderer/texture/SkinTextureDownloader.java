// Stand-in for Minecraft's skin downloader: it fetches and registers, decoding nothing.
package net.minecraft.client.renderer.texture;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

public record SkinTextureDownloader(Proxy proxy, TextureManager textureManager, Executor mainThread) {
    /**
     * The legacy flag is ignored here, whereas the game's downloader uses it to convert old 64x32
     * skins.
     */
    public CompletableFuture<ClientAsset.Texture> downloadAndRegisterSkin(final Identifier id, final Path file, final String url, final boolean legacy) {
        return CompletableFuture.runAsync(() -> {
            if (Files.isRegularFile(file)) return;
            try (InputStream input = URI.create(url).toURL().openConnection(proxy).getInputStream()) {
                Files.createDirectories(file.getParent());
                Files.write(file, input.readAllBytes());
            } catch (final Exception e) {
                throw new CompletionException(e);
            }
        }).thenApplyAsync(done -> {
            textureManager.registered.add(id);
            return new ClientAsset.DownloadedTexture(id, url);
        }, mainThread);
    }
}
