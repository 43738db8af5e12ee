// Stand-in for NeoForge's ModContainer: a mod's own event bus and its config files under the game directory.
package net.neoforged.fml;

import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Path gameDirectory;
    private final IEventBus eventBus = BusBuilder.builder().build();

    public ModContainer(String modId, Path gameDirectory) {
        this.modId = modId;
        this.gameDirectory = gameDirectory;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Loads {@code config/<modid>-<type>.toml} when it exists; without it the spec gives its defaults. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path file = gameDirectory.resolve("config").resolve(modId + "-" + type.extension() + ".toml");
        // A missing file stays missing here, unlike NeoForge, which writes one holding the
        // defaults.
        if (!Files.exists(file)) {
            spec.acceptConfig(null);
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            spec.acceptConfig(new TomlParser().parse(reader));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
