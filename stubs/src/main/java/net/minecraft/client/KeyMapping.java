// Stand-in for Minecraft's KeyMapping: a named binding with its key, its queued clicks and its held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private InputConstants.Key key;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    /** Queues a click on every mapping bound to {@code key}. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key) && !key.equals(InputConstants.UNKNOWN)) {
                mapping.clickCount++;
            }
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key) && !key.equals(InputConstants.UNKNOWN)) {
                mapping.down = down;
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    /**
     * The scan code is ignored, so a mapping bound by scan code never matches, whereas Minecraft
     * matches such a mapping by scanCode when keyCode is unknown.
     */
    public boolean matches(int keyCode, int scanCode) {
        return !key.equals(InputConstants.UNKNOWN) && key.type() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }
}
