// Stand-in for Minecraft's client: the local player, the open screen, the window, skins, sounds, the keyboard and
// a task queue; tick() is one client tick. Joining the integrated server logs the local player in on both sides.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public Screen screen;
    public final Font font = new Font();
    private final Window window = new Window(480, 270);
    private final SkinManager skinManager = new SkinManager();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Removes the old screen, then sizes and initialises the new one. */
    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return window;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, then posts {@link ClientTickEvent.Post}. */
    public void tick() {
        Runnable task;
        while ((task = poll()) != null) {
            task.run();
        }
        // Only Post fires; NeoForge also fires ClientTickEvent.Pre before each client tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A key goes to the open screen; with none it clicks the key mappings bound to it. */
    public void pressKey(int keyCode, boolean down) {
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        KeyMapping.set(key, down);
        if (screen != null) {
            if (down) {
                screen.keyPressed(keyCode, 0, 0);
            } else {
                screen.keyReleased(keyCode, 0, 0);
            }
        } else if (down) {
            KeyMapping.click(key);
        }
    }

    /** Logs the local player in to the integrated server. */
    public void joinWorld(MinecraftServer server, GameProfile profile) {
        singleplayerServer = server;
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, profile));
        player = new Player(profile);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** Leaves the world: the screen closes and both sides see the logout. */
    public void disconnect() {
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        ServerPlayer serverPlayer = singleplayerServer.getPlayerList().getPlayer(player.getUUID());
        singleplayerServer.getPlayerList().remove(serverPlayer);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        player = null;
        singleplayerServer = null;
    }

    private synchronized Runnable poll() {
        return tasks.poll();
    }
}
