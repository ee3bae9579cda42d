/*
 * String helpers for XML text and element names.
 */
package com.bravator.sdk.xml.util;

public final class StringUtils {

	public static final String toText(Object value, boolean escape) {
		if (value == null)
			return "";
		String text = String.valueOf(value);
		if (!escape)
			return text;
		// & is replaced first so the & of later entities is not escaped twice; a<b gives a&lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static final String decapitalize(String name) {
		if (name == null || name.length() == 0)
			return name;
		// Only the first character is lowered: Files gives files, and URL gives uRL.
		return name.substring(0, 1).toLowerCase() + name.substring(1);
	}

	public static final String[] toStringArray(Object[] values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = (String) values[i];
		return result;
	}
}
