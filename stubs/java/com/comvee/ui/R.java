// Stand-in for the maker's in-house UI library's R class as merged into this app: its ids carry the app's R values.
package com.comvee.ui;

/** A library R built into an app shares the app's resource ids; these are read from the app's R at load. */
public final class R {
	public static final class id {
		public static final int high = appId("high");
		public static final int low = appId("low");

		private static int appId(String name) {
			try {
				return Class.forName("com.dravaRia.R$id").getField(name).getInt(null);
			} catch (Exception e) {
				throw new IllegalStateException("app R has no id " + name, e);
			}
		}
	}
}
