// Stand-in for FTB Library's sidebar: clicking a button reads assets/<ns>/sidebar_buttons/<path>.json from the
// classpath and fires CustomClickEvent with each id of its "click" list.
package dev.ftb.mods.ftblibrary.sidebar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ftb.mods.ftblibrary.ui.CustomClickEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

public final class SidebarButtons {
    private SidebarButtons() {
    }

    public static void click(ResourceLocation button) {
        String path = "assets/" + button.namespace() + "/sidebar_buttons/" + button.path() + ".json";
        // Reads the definition from the classpath on each click. FTB Library loads sidebar buttons
        // through Minecraft's resource reload, so resource packs can supply or replace them there
        // but not here.
        InputStream in = SidebarButtons.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException("no sidebar button " + button);
        }
        JsonObject json;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement click : json.getAsJsonArray("click")) {
            CustomClickEvent.EVENT.invoker().apply(new CustomClickEvent(ResourceLocation.parse(click.getAsString())));
        }
    }
}
