// The example host: plays the loader, the integrated server, the client and FTB on the stand-ins of stubs/, and
// runs the real mod through them end to end. What it prints is what the mod's screen drew.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import dev.ftb.mods.ftblibrary.sidebar.SidebarButtons;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.pepsi.questrank.QuestRank;
import dev.pepsi.questrank.QuestRankClient;
import dev.pepsi.questrank.client.net.ClientSyncHooks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.lwjgl.glfw.GLFW;

public final class ExampleHost {
    private static final Minecraft CLIENT = Minecraft.getInstance();
    private static MinecraftServer server;

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        // 1. The loader: the mod container, the common then the client entry point, the mod bus events.
        ModContainer container = new ModContainer(QuestRank.MOD_ID, Path.of("").toAbsolutePath());
        new QuestRank(container);
        new QuestRankClient(container);
        container.getEventBus().post(new RegisterPayloadHandlersEvent());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        container.getEventBus().post(keys);

        // 2. An FTB world on the integrated server, which starts; the local player logs in.
        server = new MinecraftServer();
        ServerQuestFile file = new ServerQuestFile(server);
        Chapter basics = new Chapter(1, false);
        Chapter building = new Chapter(2, false);
        Chapter secrets = new Chapter(3, true);
        Quest wood = quest(file, 101, basics);
        Quest stone = quest(file, 102, basics);
        Quest tutorial = quest(file, 103, basics, "questrank:excluded");
        Quest house = quest(file, 201, building);
        Quest bridge = quest(file, 202, building);
        quest(file, 203, building);
        quest(file, 204, building);
        Quest easterEgg = quest(file, 301, secrets);
        ServerQuestFile.setInstance(file);

        TeamManager teams = new TeamManager(server);
        GameProfile alex = profile("Alex");
        GameProfile steve = profile("Steve");
        GameProfile noor = profile("Noor");
        GameProfile kai = profile("Kai");
        GameProfile mira = profile("Mira");
        GameProfile op = profile("Op");
        for (GameProfile player : List.of(alex, steve, noor, kai, mira, op)) {
            teams.createPlayerTeam(player.getId(), player.getName(), 0x808080);
        }
        Team builders = teams.createPartyTeam(UUID.nameUUIDFromBytes("Builders".getBytes()), "Builders", 0x3FA7D6);
        for (GameProfile member : List.of(alex, steve, noor)) {
            teams.join(member.getId(), builders);
        }
        Team admins = teams.createServerTeam(UUID.nameUUIDFromBytes("Admins".getBytes()), "Admins", 0xAA0000);
        teams.join(op.getId(), admins);
        FTBTeamsAPI.api().setManager(teams);
        for (Quest done : List.of(wood, stone, tutorial, house, easterEgg)) {
            file.getOrCreateTeamData(builders.getId()).complete(done);
        }
        for (Quest done : List.of(wood, stone, house, bridge)) {
            file.getOrCreateTeamData(kai.getId()).complete(done);
        }
        file.getOrCreateTeamData(mira.getId()).complete(wood);
        file.forAllQuests(done -> file.getOrCreateTeamData(admins.getId()).complete(done));

        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, steve));
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, kai));
        CLIENT.joinWorld(server, alex);

        // 3. The player binds the open key and presses it; the answer arrives.
        KeyMapping open = keys.getMappings().stream()
                .filter(mapping -> mapping.getName().equals("key.questrank.open")).findFirst().orElseThrow();
        open.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_K));
        CLIENT.pressKey(GLFW.GLFW_KEY_K, true);
        tickUntil(() -> CLIENT.screen != null && ClientSyncHooks.rankingView().hasData());
        CLIENT.pressKey(GLFW.GLFW_KEY_K, false);
        render("open");

        // 4. A quest completed by one team is pushed to the open screen after the debounce.
        long rev = ClientSyncHooks.rankingView().knownRev();
        file.getOrCreateTeamData(builders.getId()).complete(bridge);
        tickUntil(() -> ClientSyncHooks.rankingView().knownRev() != rev);
        render("push");

        // 5. Esc closes the screen; the FTB sidebar button opens it again.
        CLIENT.pressKey(GLFW.GLFW_KEY_ESCAPE, true);
        CLIENT.pressKey(GLFW.GLFW_KEY_ESCAPE, false);
        System.out.println("after Esc, screen open: " + (CLIENT.screen != null));
        SidebarButtons.click(ResourceLocation.parse("questrank:open"));
        tickUntil(() -> ClientSyncHooks.rankingView().sessionValid());
        render("sidebar");

        // 6. The player leaves and the server stops.
        CLIENT.disconnect();
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stop();
    }

    private static Quest quest(ServerQuestFile file, long id, Chapter chapter, String... tags) {
        Quest quest = new Quest(id, chapter, Set.of(tags));
        file.addQuest(quest);
        return quest;
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
    }

    /** Ticks server then client at 20 ticks a second, at least once, until {@code done}; at most 10 seconds. */
    private static void tickUntil(BooleanSupplier done) throws InterruptedException {
        int tick = 0;
        do {
            server.tick();
            CLIENT.tick();
            Thread.sleep(50);
        } while (++tick < 200 && !done.getAsBoolean());
        if (!done.getAsBoolean()) {
            throw new IllegalStateException("no answer within 200 ticks");
        }
    }

    /** Renders the open screen with the mouse on the first row, prints its texts line by line and saves it. */
    private static void render(String name) throws IOException {
        int width = CLIENT.getWindow().getGuiScaledWidth();
        int height = CLIENT.getWindow().getGuiScaledHeight();
        // The first frame asks for the member skins; the second draws them.
        CLIENT.screen.render(new GuiGraphics(width, height), width / 2, 70, 0);
        GuiGraphics graphics = new GuiGraphics(width, height);
        CLIENT.screen.render(graphics, width / 2, 70, 0);
        System.out.println("== ranking screen (" + name + ")");
        Map<Integer, List<GuiGraphics.DrawnText>> lines = graphics.texts().stream()
                .collect(Collectors.groupingBy(GuiGraphics.DrawnText::y, TreeMap::new, Collectors.toList()));
        lines.values().forEach(line -> System.out.println("  " + line.stream()
                .sorted(Comparator.comparingInt(GuiGraphics.DrawnText::x))
                .map(GuiGraphics.DrawnText::text).collect(Collectors.joining("  "))));
        Path picture = Path.of("target", "ranking-" + name + ".png");
        Files.createDirectories(picture.getParent());
        ImageIO.write(graphics.image(), "png", picture.toFile());
        System.out.println("  picture: " + picture);
    }
}
