// Stand-in for NeoForge's ModConfigSpec: declared values read from the loaded config, else their defaults.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private UnmodifiableConfig config;

    public void acceptConfig(UnmodifiableConfig config) {
        this.config = config;
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();

        /**
         * Drops the lines, while NeoForge attaches them as the comment of the next defined value.
         */
        public Builder comment(String... lines) {
            return this;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return new ConfigValue<>(spec, path, defaultValue, raw -> raw instanceof List<?> list
                    ? list.stream().filter(elementValidator).map(entry -> (T) entry).toList() : null);
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final ModConfigSpec spec;
        private final String path;
        private final T defaultValue;
        private final Function<Object, T> reader;

        ConfigValue(ModConfigSpec spec, String path, T defaultValue, Function<Object, T> reader) {
            this.spec = spec;
            this.path = path;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        public T get() {
            // Before any config is accepted this gives the default, whereas NeoForge throws an
            // IllegalStateException.
            T value = spec.config == null ? null : reader.apply(spec.config.get(path));
            return value == null ? defaultValue : value;
        }
    }
}
