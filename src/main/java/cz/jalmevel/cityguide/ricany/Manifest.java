/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package cz.jalmevel.cityguide.ricany;

public final class Manifest {
	public static final class permission {
		/**
		 * Prefix matches the debug application ID.
		 */
		public static final String C2D_MESSAGE="cz.jalmevel.cityguide.ricany.debug.permission.C2D_MESSAGE";
	}
}
