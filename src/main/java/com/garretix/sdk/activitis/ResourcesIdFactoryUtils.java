/*
 * Looks up resource ids by name and type in the host app's package at run time, so SDK code does
 * not link against a compiled R class.
 */
package com.garretix.sdk.activitis;

import android.content.Context;

/**
 * 按名字取应用包中的资源id，SDK不依赖R类
 */
public class ResourcesIdFactoryUtils {

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResourceId(context, name, "id");
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
	 * rather than an exception.
	 */
	private static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
}
