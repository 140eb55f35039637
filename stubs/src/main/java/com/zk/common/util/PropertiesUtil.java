// Stand-in for the host platform: settings from classpath host.properties and patrol.properties (system properties override).
package com.zk.common.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertiesUtil {

	private static final String[] FILES = { "host.properties", "patrol.properties" };
	private static Properties properties;

	public static synchronized Properties getProperties() {
		if (properties == null) {
			Properties p = new Properties();
			for (String f : FILES) {
				try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(f)) {
					if (in != null) {
						p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
					}
				} catch (Exception e) {
					throw new IllegalStateException("cannot read " + f, e);
				}
			}
			for (String key : p.stringPropertyNames()) {
				String v = System.getProperty(key);
				if (v != null) {
					p.setProperty(key, v);
				}
			}
			properties = p;
		}
		return properties;
	}

	public static String getValue(String key) {
		return getProperties().getProperty(key);
	}

	/** Changes the running value. */
	public static void setProperty(String key, String value) {
		getProperties().setProperty(key, value);
	}
}
