// Stand-in for Fabric, which starts crash-reporting kits: there is no reporting service here, so
// with() does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	/**
	 * Fabric's returns a Fabric.
	 */
	public static void with ( Context context, Object... kits ) {
	}
}
