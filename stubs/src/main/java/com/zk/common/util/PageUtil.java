// Stand-in for the host platform: i18n messages of the host and the module (UTF-8 properties files).
package com.zk.common.util;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageUtil {

	private static final Properties MESSAGES = PropertiesUtil.load("i18n/host_messages.properties",
			"i18n/patrol_messages.properties");
	private static final Pattern KEY = Pattern.compile("\\$\\{([^}]+)\\}");

	/** The message of a key ("key" or "${key}"), or the text with its ${key}s replaced (unknown keys stay). */
	public static String i18n(String text) {
		String plain = MESSAGES.getProperty(text.trim());
		if (plain != null) {
			return plain;
		}
		Matcher m = KEY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(MESSAGES.getProperty(m.group(1), m.group())));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
