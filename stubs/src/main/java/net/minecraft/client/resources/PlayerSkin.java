// Stand-in for Minecraft's PlayerSkin: the skin texture of a player.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the texture; Minecraft's record also holds cape, elytra and model.
 */
public record PlayerSkin(ResourceLocation texture) {
}
