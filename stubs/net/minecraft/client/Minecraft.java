// Stand-in for Minecraft's client, with the main thread's task queue.
package net.minecraft.client;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textureManager = new TextureManager();
    private ServerData currentServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(final ServerData server) {
        currentServer = server;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    @Override
    public void execute(final Runnable task) {
        // Tasks wait here until runAllTasks is called, whereas the real client drains its queue in
        // its own loop.
        tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
