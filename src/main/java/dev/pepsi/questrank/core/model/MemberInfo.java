/*
 * A party member shown next to a ranking row, with a non-null id and name.
 */
package dev.pepsi.questrank.core.model;

import java.util.Objects;
import java.util.UUID;

public record MemberInfo(UUID id, String name, boolean online) {
    public MemberInfo {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(name, "name");
    }
}
