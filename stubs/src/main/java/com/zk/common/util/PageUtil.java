// Stand-in for the host platform: i18n messages of the host and the module (UTF-8 properties files).
package com.zk.common.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageUtil {

	private static final String[] FILES = { "i18n/host_messages.properties", "i18n/patrol_messages.properties" };
	private static final Pattern KEY = Pattern.compile("\\$\\{([^}]+)\\}");
	private static Properties messages;

	private static synchronized Properties messages() {
		if (messages == null) {
			Properties p = new Properties();
			for (String f : FILES) {
				try (InputStream in = PageUtil.class.getClassLoader().getResourceAsStream(f)) {
					if (in != null) {
						p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
					}
				} catch (Exception e) {
					throw new IllegalStateException("cannot read " + f, e);
				}
			}
			messages = p;
		}
		return messages;
	}

	/** The message of a key ("key" or "${key}"), or the text with its ${key}s replaced (unknown keys stay). */
	public static String i18n(String text) {
		if (text == null) {
			return null;
		}
		Properties p = messages();
		String plain = p.getProperty(text.trim());
		if (plain != null) {
			return plain;
		}
		Matcher m = KEY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(p.getProperty(m.group(1), m.group())));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
