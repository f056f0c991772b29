/*
 * Runs the mod end to end against a local skins site served from src/test/resources/skins. On
 * play.server.example, Alex and Steve_2 must get a site texture under the braroro namespace, with
 * the model the site reports. On another server, and for the nicknames ab and Nobody, the very
 * same skin object must come back. Both tests share the Minecraft singleton, so each sets its own
 * current server first.
 */
package online.braroro.skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import org.junit.BeforeClass;
import org.junit.Test;
import skinssite.SkinsSite;

public class BraroroSkinsTest {
    /**
     * The distinct cape and elytra textures and the true secure flag let the site-skin check prove
     * that cape and elytra are carried over while secure is cleared.
     */
    private static final PlayerSkin OWN = new PlayerSkin(null, new ClientAsset.DownloadedTexture(null, "cape"), new ClientAsset.DownloadedTexture(null, "elytra"), PlayerModelType.WIDE, true);

    @BeforeClass
    public static void startSite() throws Exception {
        // Runs once before all tests: the site binds a free local port and publishes its address
        // in the braroro.site system property.
        SkinsSite.start(Path.of("src/test/resources/skins"));
    }

    @Test
    public void siteSkinOnListedServer() throws Exception {
        // The host is given in mixed case and with a port, while the site skins are still
        // expected.
        Minecraft.getInstance().setCurrentServer(new ServerData("Play.Server.Example:25565"));
        // The expected path is the lowercased nick, a slash, and the id the site gives that file.
        assertSiteSkin("Alex", "alex/534b44a19bf18d20b71ecc4eb77c572f", PlayerModelType.SLIM);
        assertSiteSkin("Steve_2", "steve_2/d69403e2673e611d4cbd3fad6fd1788e", PlayerModelType.WIDE);
    }

    @Test
    public void originalSkinOtherwise() throws Exception {
        Minecraft.getInstance().setCurrentServer(new ServerData("other.example"));
        // assertSame demands the identical object, not an equal copy. Main.skin keeps retrying
        // until the result changes or five seconds pass, so each of these checks waits out the
        // full five seconds.
        assertSame(OWN, Main.skin("Steve_2", OWN));
        Minecraft.getInstance().setCurrentServer(new ServerData("play.server.example"));
        assertSame(OWN, Main.skin("ab", OWN));
        assertSame(OWN, Main.skin("Nobody", OWN));
    }

    /**
     * The expected skin reuses the result's own body, so the equality checks only the cape,
     * elytra, model and a false secure flag. The body is then checked by its texture path and by
     * its registration.
     */
    private static void assertSiteSkin(final String nick, final String path, final PlayerModelType model) throws Exception {
        final PlayerSkin skin = Main.skin(nick, OWN);
        final Identifier id = Identifier.fromNamespaceAndPath("braroro", "skin/" + path);
        assertEquals(new PlayerSkin(skin.body(), OWN.cape(), OWN.elytra(), model, false), skin);
        assertEquals(id, skin.body().texturePath());
        // Registration happens in a task queued on the main-thread executor, which Main.skin
        // drains while it retries.
        assertTrue(Minecraft.getInstance().getTextureManager().registered.contains(id));
    }
}
