// Stand-in for Minecraft's SkinManager: no network; each profile gets the skin named after its id.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    public CompletableFuture<PlayerSkin> getOrLoad(GameProfile profile) {
        return CompletableFuture.completedFuture(
                new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "skins/" + profile.getId())));
    }
}
