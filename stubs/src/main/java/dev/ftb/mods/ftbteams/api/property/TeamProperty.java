// Stand-in for FTB Teams' TeamProperty: a typed team property key.
package dev.ftb.mods.ftbteams.api.property;

/**
 * Holds no default value, unlike FTB Teams' properties.
 */
public record TeamProperty<T>(String id) {
}
