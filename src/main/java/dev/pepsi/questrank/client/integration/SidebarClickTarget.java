package dev.pepsi.questrank.client.integration;

import dev.pepsi.questrank.QuestRank;

import net.minecraft.resources.ResourceLocation;

/**
 * The FTB sidebar button address. {@code ID} is the id compared against the one delivered by
 * CustomClickEvent; {@code CLICK_VALUE} is the same address as a plain string.
 */
public final class SidebarClickTarget {

    /**
     * Must stay equal to ID's string form "questrank:open"; matching itself compares only ID.
     */
    public static final String CLICK_VALUE = "questrank:open";
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath(QuestRank.MOD_ID, "open");

    private SidebarClickTarget() {
    }

    /** Checks that the clicked entry refers to our ranking button. */
    public static boolean matches(ResourceLocation clickedId) {
        // Equality on the ResourceLocation, so a null clickedId simply does not match.
        return ID.equals(clickedId);
    }
}
