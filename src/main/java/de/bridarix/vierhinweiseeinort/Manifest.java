/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a nested string constant.
 */
package de.bridarix.vierhinweiseeinort;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "de.bridarix.vierhinweiseeinort.permission.C2D_MESSAGE";
	}
}
