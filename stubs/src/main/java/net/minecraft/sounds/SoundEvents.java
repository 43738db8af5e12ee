// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK =
            new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "ui.button.click"));

    private SoundEvents() {
    }
}
