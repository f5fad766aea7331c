/*
 * Resolves style, layout and view ids from their resource names at run time, in the activity's own
 * package. Each method returns 0 when no resource of that name and type exists.
 */
package com.galrovel.ann;

import android.app.Activity;

/**
 * Looks resources up by name in the app's own package.
 */
public class IdentifierGetter {

	public static int getStyleIdentifier(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "style", activity.getPackageName());
	}

	public static int getLayoutIndentifier(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
	}

	public static int getIDIndentifier(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
}
