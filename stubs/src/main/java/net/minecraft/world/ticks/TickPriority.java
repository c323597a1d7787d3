// Stand-in for Minecraft's TickPriority: scheduled-tick order, most urgent first (by ordinal).
package net.minecraft.world.ticks;

public enum TickPriority { EXTREMELY_HIGH, VERY_HIGH, HIGH, NORMAL, LOW, VERY_LOW, EXTREMELY_LOW }
