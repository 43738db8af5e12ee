// Stand-in for FTB Quests' ServerQuestFile: the server's quest file, set by the host.
package dev.ftb.mods.ftbquests.quest;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;

public class ServerQuestFile extends BaseQuestFile {
    private static volatile ServerQuestFile instance;

    public final MinecraftServer server;
    private boolean loading;

    public ServerQuestFile(MinecraftServer server) {
        this.server = server;
    }

    public static Optional<ServerQuestFile> getInstance() {
        return Optional.ofNullable(instance);
    }

    /**
     * The host sets the instance by hand here. FTB Quests creates the server's quest file itself
     * as the server starts.
     */
    public static void setInstance(ServerQuestFile file) {
        instance = file;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
