package dev.pepsi.questrank.client.skin;

import java.util.Objects;
import java.util.UUID;

/** Immutable identity and profile name for a player-head skin lookup. */
public record SkinRequest(UUID id, String name) {
    /**
     * Both fields are required because they form the cache key; name may be blank but not null.
     */
    public SkinRequest {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(name, "name");
    }

    /** Name for the game profile; falls back to the UUID string when the name is blank. */
    public String profileName() { return name.isBlank() ? id.toString() : name; }
}
