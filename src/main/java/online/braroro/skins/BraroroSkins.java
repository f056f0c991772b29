/*
 * Swaps a player's skin for one served by a web service, but only while the client is connected to
 * one of a fixed set of server hosts. override keeps one Entry per nick in a bounded cache and
 * starts at most one background lookup per entry at a time. lookup runs on the IO pool and asks
 * the service for a skin hash and model. Its result comes back to the client thread through
 * mc.execute, which downloads and registers the PNG and releases any texture that is replaced or
 * evicted. finish sets a 30-second wait before the same nick is looked up again.
 */
package online.braroro.skins;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.texture.SkinTextureDownloader;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public class BraroroSkins implements ClientModInitializer {
    /**
     * Base address for both the JSON lookup and the PNG download; the system property braroro.site
     * overrides the default.
     */
    private static final URI SITE = URI.create(System.getProperty("braroro.site", "https://skins-site.example"));
    private static final Set<String> SERVERS = Set.of("play.server.example", "203.0.113.10", "192.168.0.10");
    /**
     * Insertion-ordered and never reordered by get, so the first entry from the iterator is the
     * oldest inserted, not the least recently used; the async callbacks touch it only inside
     * mc.execute.
     */
    private static final Map<String, Entry> CACHE = new LinkedHashMap<>();
    /**
     * Daemon threads, so a pending lookup does not keep the JVM alive on exit.
     */
    private static final ExecutorService IO = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "Braroro-skins");
        t.setDaemon(true);
        return t;
    });
    /**
     * Redirects are not followed, so a 3xx reply counts as non-200 and fails the lookup.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(4))
            .followRedirects(HttpClient.Redirect.NEVER)
            .build();
    /**
     * Downloaded PNGs are stored here under their hash, so a nick that returns to the same hash
     * can reuse the file.
     */
    private static final Path DISK = FabricLoader.getInstance().getGameDir().resolve(".braroro/skins");

    @Override
    public void onInitializeClient() {}

    /**
     * Returns original when the server or nick does not qualify, or while no texture has loaded
     * yet; the first call for a nick only starts the fetch.
     */
    public static PlayerSkin override(final String nick, final PlayerSkin original) {
        final Minecraft mc = Minecraft.getInstance();
        final ServerData server = mc.getCurrentServer();
        // The host is lowercased and its port dropped, so "Play.Server.Example:25565" matches
        // "play.server.example"; the nick pattern limits what reaches the URL and texture path.
        if (server == null || !SERVERS.contains(server.ip.toLowerCase(Locale.ROOT).split(":", 2)[0])
                || !nick.matches("[A-Za-z0-9_]{3,16}")) return original;

        // "Steve" and "steve" share one entry and one texture.
        final String key = nick.toLowerCase(Locale.ROOT);
        Entry e = CACHE.get(key);
        if (e == null) {
            // Evict the oldest entry once the cache is full.
            if (CACHE.size() >= 256) {
                final Iterator<Map.Entry<String, Entry>> it = CACHE.entrySet().iterator();
                final Entry oldest = it.next().getValue();
                it.remove();
                // The evicted texture is released so it does not stay registered.
                if (oldest.location != null) mc.getTextureManager().release(oldest.location);
            }
            CACHE.put(key, e = new Entry());
        }

        // pending keeps a second lookup from starting while one is in flight; next enforces the
        // wait set by finish.
        if (!e.pending && System.nanoTime() >= e.next) {
            e.pending = true;
            final Entry target = e;
            CompletableFuture.supplyAsync(() -> lookup(key), IO).whenComplete((value, error) -> mc.execute(() -> {
                // If the entry was evicted meanwhile, the result is dropped; finish is not needed
                // because nothing can reach the entry.
                if (CACHE.get(key) != target) return;
                // A failed lookup keeps any texture already shown and retries after the wait.
                if (error != null) {
                    finish(target);
                    return;
                }
                final String id = value.id();
                // The service reports no skin, so the texture is dropped and callers get original
                // again.
                if (id == null) {
                    if (target.location != null) mc.getTextureManager().release(target.location);
                    target.texture = null;
                    target.id = null;
                    target.location = null;
                    finish(target);
                    return;
                }
                target.model = value.model();
                // Same hash as the one already loaded: only the model may change, with no new
                // download.
                if (id.equals(target.id) && target.texture != null) {
                    finish(target);
                    return;
                }

                // For key "steve" and hash h, this gives braroro:skin/steve/h.
                final Identifier location = Identifier.fromNamespaceAndPath("braroro", "skin/" + key + "/" + id);
                final SkinTextureDownloader downloader = new SkinTextureDownloader(Proxy.NO_PROXY, mc.getTextureManager(), mc);
                downloader.downloadAndRegisterSkin(location, DISK.resolve(id + ".png"), SITE + "/skins/" + id + ".png", true)
                        .whenComplete((texture, failure) -> mc.execute(() -> {
                            // Evicted during the download: the texture just registered has no
                            // owner and is released.
                            if (CACHE.get(key) != target) {
                                mc.getTextureManager().release(location);
                                return;
                            }
                            if (failure == null) {
                                // The old texture is released only when the new location differs,
                                // which avoids releasing the one just registered.
                                if (target.location != null && !target.location.equals(location)) mc.getTextureManager().release(target.location);
                                target.id = id;
                                target.location = location;
                                target.texture = texture;
                            }
                            // A failed download keeps the previous texture and still starts the
                            // wait.
                            finish(target);
                        }));
            }));
        }

        // Cape and elytra still come from original; only the body texture and model are replaced.
        return e.texture == null ? original : new PlayerSkin(e.texture, original.cape(), original.elytra(), e.model, false);
    }

    private static void finish(final Entry e) {
        e.pending = false;
        e.next = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
    }

    /**
     * Runs on an IO thread; any failure becomes a CompletionException that the caller's
     * whenComplete gets as error.
     */
    private static Lookup lookup(final String key) {
        try {
            final HttpRequest request = HttpRequest.newBuilder(SITE.resolve("/api/skins/" + key))
                    .timeout(Duration.ofSeconds(5))
                    .header("User-Agent", "BraroroSkins/0.1")
                    .GET()
                    .build();
            final HttpResponse<InputStream> response = HTTP.send(request, HttpResponse.BodyHandlers.ofInputStream());
            try (InputStream input = response.body()) {
                if (response.statusCode() != 200) throw new IllegalStateException("Skin service unavailable");
                // Reading one byte past the 16,384 limit shows whether the body is larger than
                // allowed.
                final byte[] body = input.readNBytes(16_385);
                if (body.length > 16_384) throw new IllegalStateException("Invalid skin response");
                final JsonObject value = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                // A missing or null "skin" means the nick has no custom skin.
                if (!value.has("skin") || value.get("skin").isJsonNull()) return new Lookup(null, PlayerModelType.WIDE);
                final String path = value.get("skin").getAsString();
                // Only a 32-character lowercase hex hash is accepted, so "/skins/" and ".png" are
                // at fixed positions.
                if (!path.matches("/skins/[a-f0-9]{32}\\.png")) throw new IllegalStateException("Invalid skin path");
                // Strip the "/skins/" prefix and ".png" suffix to get the skin hash.
                return new Lookup(path.substring(7, path.length() - 4),
                        value.has("model") && "slim".equals(value.get("model").getAsString()) ? PlayerModelType.SLIM : PlayerModelType.WIDE);
            }
        } catch (final Exception ex) {
            throw new CompletionException(new IllegalStateException("Skin lookup failed"));
        }
    }

    /**
     * A null id means the service has no skin for the nick.
     */
    private record Lookup(String id, PlayerModelType model) {}

    private static class Entry {
        /**
         * System.nanoTime value before which no new lookup starts.
         */
        long next;
        boolean pending;
        String id;
        ClientAsset.Texture texture;
        /**
         * Identifier the texture is registered under; it is released on replacement or eviction.
         */
        Identifier location;
        PlayerModelType model = PlayerModelType.WIDE;
    }
}
