/*
 * Test fixture that boots the mod once through the same constructors and mod-bus events a client
 * loader would use, then builds a fresh FTB quest file, team manager and fake server for each
 * test. Quests, teams and completions are put in place before `start()` posts the server-started
 * event and joins Alex. So the mod sees a fully populated world from its first tick. `close()`
 * tears everything down and clears the FTB globals, which lets the next harness install its own.
 */
package dev.pepsi.questrank;

import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Loads the mod once, as the loader does on a client, and hosts a small FTB world: quests 1 to 3 count, quest 4
 * carries the default excluded tag and quest 5 sits in an always-invisible chapter. Builders (Alex, Steve) did
 * 1, 4 and 5; Kai did 1 and 2; Mira did 1; the server team Admins did all.
 */
public final class ModHarness implements AutoCloseable {
    public static final Minecraft CLIENT = Minecraft.getInstance();
    /**
     * Shared by every harness in the JVM; a non-null value marks the mod as already constructed.
     */
    private static RegisterKeyMappingsEvent keys;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerQuestFile file = new ServerQuestFile(server);
    public final TeamManager teams = new TeamManager(server);
    /**
     * Six slots so that a quest id can be used directly as its index; slot 0 stays empty.
     */
    public final Quest[] quests = new Quest[6];
    public final Team builders;

    public ModHarness() {
        load();
        Chapter chapter = new Chapter(1, false);
        // Quests 1 to 3 share chapter 1 and carry no tags, so they are the only ones the default
        // rules count.
        for (int id = 1; id <= 3; id++) quests[id] = quest(id, chapter);
        quests[4] = quest(4, chapter, "questrank:excluded", "bonus");
        quests[5] = quest(5, new Chapter(2, true));
        // The FTB globals are installed before any team or completion exists, so the mod resolves
        // to this harness's file and manager.
        ServerQuestFile.setInstance(file);
        FTBTeamsAPI.api().setManager(teams);
        for (String name : new String[] {"Alex", "Steve", "Kai", "Mira", "Op"}) {
            teams.createPlayerTeam(uuid(name), name, 0x808080);
        }
        builders = teams.createPartyTeam(uuid("Builders"), "Builders", 0x3FA7D6);
        teams.join(uuid("Alex"), builders);
        teams.join(uuid("Steve"), builders);
        Team admins = teams.createServerTeam(uuid("Admins"), "Admins", 0xAA0000);
        teams.join(uuid("Op"), admins);
        // Completions go to team ids: Builders' progress is recorded on the party, and Alex and
        // Steve own nothing themselves.
        complete(builders.getId(), 1, 4, 5);
        complete(uuid("Kai"), 1, 2);
        complete(uuid("Mira"), 1);
        complete(admins.getId(), 1, 2, 3, 4, 5);
    }

    /** Constructs the mod once, as the loader does on a client, and posts the mod bus registration events. */
    public static synchronized RegisterKeyMappingsEvent load() {
        // Constructing `QuestRank` twice would register handlers twice, so later calls only return
        // the cached key-mapping event; `synchronized` keeps two first calls from racing.
        if (keys == null) {
            ModContainer container = new ModContainer(QuestRank.MOD_ID, Path.of("target"));
            new QuestRank(container);
            new QuestRankClient(container);
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
            keys = new RegisterKeyMappingsEvent();
            container.getEventBus().post(keys);
        }
        return keys;
    }

    /**
     * A name-based UUID is deterministic, so tests can look up the same player or team id by name
     * in every harness. `getBytes()` uses the platform default charset.
     */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public Quest quest(long id, Chapter chapter, String... tags) {
        Quest quest = new Quest(id, chapter, Set.of(tags));
        file.addQuest(quest);
        return quest;
    }

    public void complete(UUID team, int... questIds) {
        // `quests[id]` has to have been created first, so only ids 1 to 5 are valid here.
        for (int id : questIds) file.getOrCreateTeamData(team).complete(quests[id]);
    }

    /** Starts the server and logs Alex in. */
    public ModHarness start() {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        CLIENT.joinWorld(server, new GameProfile(uuid("Alex"), "Alex"));
        return this;
    }

    /**
     * Each tick advances the server before the client, so a packet the server sends in a tick can
     * be handled in the client's step of that same tick.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            CLIENT.tick();
        }
    }

    @Override
    public void close() {
        // The client disconnects before the stopping event and `stop()` run, and the globals are
        // cleared last. This keeps a later harness from reading this one's quest file or team
        // manager.
        if (CLIENT.player != null) CLIENT.disconnect();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stop();
        ServerQuestFile.setInstance(null);
        FTBTeamsAPI.api().setManager(null);
    }
}
