// Stand-in for Minecraft's MinecraftServer: owns its thread, a task queue and the player list; tick() is one server tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.RejectedExecutionException;

import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PlayerList playerList = new PlayerList();
    private boolean stopped;

    /** True only on the thread that created and runs this server. */
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Queues the task for the server thread; it runs on the next tick. */
    public synchronized void execute(Runnable task) {
        // This always queues, even on the server thread, unlike Minecraft, which runs the task at
        // once there.
        if (stopped) {
            throw new RejectedExecutionException("server stopped");
        }
        tasks.add(task);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Runs the queued tasks, then posts {@link ServerTickEvent.Post}. */
    public void tick() {
        Runnable task;
        while ((task = poll()) != null) {
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public synchronized void stop() {
        stopped = true;
    }

    private synchronized Runnable poll() {
        return tasks.poll();
    }
}
