/*
 * Three rotor makes. Each has the serialized name it is saved under and a bits value of 0, 256 or
 * 512, read through bits().
 */
package com.ixtano.content.rotor;

import net.minecraft.util.StringRepresentable;

public enum RotorMake implements StringRepresentable {
	STANDARD("standard", 0),
	LIGHTWEIGHT("lightweight", 256),
	PRECISION("precision", 512);

	private final String name;
	private final int bits;

	RotorMake(String name, int bits) {
		this.name = name;
		this.bits = bits;
	}

	@Override
	public String getSerializedName() {
		return name;
	}

	public int bits() {
		return bits;
	}
}
