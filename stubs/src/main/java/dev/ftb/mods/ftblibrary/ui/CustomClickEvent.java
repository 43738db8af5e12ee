// Stand-in for FTB Library's CustomClickEvent: a click on a custom id, such as a sidebar button's.
package dev.ftb.mods.ftblibrary.ui;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public record CustomClickEvent(ResourceLocation id) {
    public static final Event<Function<CustomClickEvent, EventResult>> EVENT = new Event<>(Function.class);
}
