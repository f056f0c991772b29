// Stand-in for Minecraft's start: the mod's entrypoint, then each player's skin as the woven PlayerInfo#getSkin gives it.
package net.minecraft.client.main;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStreamReader;
import java.nio.file.Path;
import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import online.braroro.skins.BraroroSkins;
import skinssite.SkinsSite;

public class Main {
    /**
     * Unlike the game's Main, this takes a skins folder, a server address and nicknames instead of
     * launch options.
     */
    public static void main(final String[] args) throws Exception {
        final HttpServer site = SkinsSite.start(Path.of(args[0]));
        try {
            final String entrypoint = JsonParser.parseReader(new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json")))
                    .getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
            ((ClientModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitializeClient();
            Minecraft.getInstance().setCurrentServer(new ServerData(args[1]));
            for (int i = 2; i < args.length; i++) {
                final PlayerInfo info = new PlayerInfo(new GameProfile(null, args[i]), new PlayerSkin(null, null, null, PlayerModelType.WIDE, true));
                final PlayerSkin skin = skin(info.getProfile().name(), info.getSkin());
                System.out.println(args[i] + (skin == info.getSkin() ? " keeps their own skin" : " " + skin.body().texturePath() + " " + skin.model()));
            }
        } finally {
            site.stop(0);
        }
    }

    /**
     * The game has no such method; it retries override every 20 ms, for five seconds at most.
     */
    public static PlayerSkin skin(final String nick, final PlayerSkin own) throws InterruptedException {
        PlayerSkin skin = own;
        for (final long end = System.nanoTime() + 5_000_000_000L; skin == own && System.nanoTime() < end; Thread.sleep(20)) {
            Minecraft.getInstance().runAllTasks();
            skin = BraroroSkins.override(nick, own);
        }
        return skin;
    }
}
