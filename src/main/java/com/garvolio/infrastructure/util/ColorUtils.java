/*
 * Parses "#RRGGBB" or "#AARRGGBB" text into an ARGB int, and falls back to the oops_2 resource
 * color for any other input.
 */
package com.garvolio.infrastructure.util;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.oops.R;

public final class ColorUtils {

	public static int parseColor(String str) {
		int defaultColor = AppRuntime.getAppContext().getResources().getColor(R.color.oops_2);
		if (StringUtils.isNotBlank(str) && str.charAt(0) == '#') {
			long color = Long.parseLong(str.substring(1), 16);
			// Six hex digits get full alpha, so "#336699" becomes 0xff336699.
			if (str.length() == 7) {
				// 无透明度时补全为不透明
				color |= 0xffffffffff000000L;
			} else if (str.length() != 9) {
				return defaultColor;
			}
			return (int) color;
		}
		return defaultColor;
	}
}
