// Stand-in for Minecraft's Player: a player with its profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class Player {
    private final GameProfile profile;

    public Player(GameProfile profile) {
        this.profile = profile;
    }

    public UUID getUUID() {
        return profile.getId();
    }
}
