package com.ixtano.api;

/**
 * The version of the public API.
 */
public final class ApiVersion {

	/**
	 * Calling of keeps these from being compile-time constants, so other classes read the values
	 * at run time.
	 */
	public static final int MAJOR = of(1);
	public static final int MINOR = of(4);
	public static final int PATCH = of(0);

	/** The version as a string, "major.minor.patch". */
	public static final String VERSION = MAJOR + "." + MINOR + "." + PATCH;

	private ApiVersion() {
	}

	private static int of(int number) {
		return number;
	}

	/**
	 * Whether this API has the given major version and at least the given minor version.
	 *
	 * @param major the major version asked for
	 * @param minor the lowest minor version asked for
	 * @return true when the major matches and the minor is at least the one given
	 */
	public static boolean isAtLeast(int major, int minor) {
		// Any other major, a higher one included, gives false.
		return MAJOR == major && MINOR >= minor;
	}
}
