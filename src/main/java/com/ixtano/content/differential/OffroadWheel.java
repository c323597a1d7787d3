package com.ixtano.content.differential;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reads Offroad's wheel mount by reflection, so the mod is not a dependency.
 * Anything unreadable counts as not a mount or not hanging.
 */
final class OffroadWheel {

	private static final String MOUNT = "dev.ryanhcode.offroad.content.blocks.wheel_mount.WheelMountBlockEntity";
	private static final double HANGING = 0.65;
	private static final String EXTENSION = "extension";

	private OffroadWheel() {}

	static boolean isMount(KineticBlockEntity be) {
		return mountClass(be) != null;
	}

	// How long a wheel counts as airborne after it was last seen hanging.
	static final long HOLD_TICKS = 10L;

	/**
	 * Weak keys keep this map from holding removed block entities alive.
	 */
	private static final Map<KineticBlockEntity, Long> LAST_AIR = new WeakHashMap<>();

	static boolean airborne(KineticBlockEntity be) {
		if (be.getLevel() == null)
			return false;
		long now = be.getLevel().getGameTime();
		// Re-sample while hanging, or hold through the tail.
		if (hanging(be))
			LAST_AIR.put(be, now);
		Long last = LAST_AIR.get(be);
		// Example: last seen hanging at tick 100 means airborne through tick 110.
		return last != null && now - last <= HOLD_TICKS;
	}

	private static boolean hanging(KineticBlockEntity be) {
		Class<?> mount = mountClass(be);
		if (mount == null)
			return false;
		try {
			Field extension = mount.getDeclaredField(EXTENSION);
			extension.setAccessible(true);
			// A wheel counts as hanging only when extension is within 1e-9 of HANGING.
			return Math.abs(extension.getDouble(be) - HANGING) < 1e-9;
		} catch (ReflectiveOperationException | RuntimeException unreadable) {
			return false;
		}
	}

	private static Class<?> mountClass(KineticBlockEntity be) {
		// Matching by name along the superclass chain also accepts subclasses of the mount.
		for (Class<?> type = be.getClass(); type != null && type != KineticBlockEntity.class; type = type.getSuperclass())
			if (type.getName().equals(MOUNT))
				return type;
		return null;
	}
}
