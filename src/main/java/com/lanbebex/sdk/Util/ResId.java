/*
 * Resolves Android resource ids by type and name through a Context stored statically by init.
 */
package com.lanbebex.sdk.Util;

import android.content.Context;

public class ResId {
	public static String s_packageName = "";
	public static Context s_context;
	
	public static void init(Context context) {
		s_context = context;
	}

	/**
	 * init must run first, or s_context is null. The call returns 0 when no resource matches.
	 */
	public static int getResId(String resType, String resName) {
		int identifier = s_context.getResources().getIdentifier(resName,
				resType, s_context.getPackageName());
		return identifier;
	}
}
