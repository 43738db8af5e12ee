/*
 * Declares the mod's two client key mappings under one shared category translation key; the
 * open-ranking mapping starts unbound until a player assigns it, while refresh defaults to the R
 * key.
 */
package dev.pepsi.questrank.client.ui;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/** Client-only key mappings; the open key has no default binding. */
public final class QuestRankKeys {
    public static final String CATEGORY = "key.categories.questrank";
    public static final KeyMapping OPEN_RANKING = new KeyMapping("key.questrank.open", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);
    public static final KeyMapping REFRESH_RANKING = new KeyMapping("key.questrank.refresh", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);

    private QuestRankKeys() {}
}
