// Stand-in for the host platform: settings from classpath host.properties and patrol.properties (system properties override).
package com.zk.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertiesUtil {

	private static final Properties PROPERTIES = load("host.properties", "patrol.properties");

	static {
		for (String key : PROPERTIES.stringPropertyNames()) {
			PROPERTIES.setProperty(key, System.getProperty(key, PROPERTIES.getProperty(key)));
		}
	}

	/** The classpath properties files read as UTF-8 into one, later files overriding earlier ones. */
	static Properties load(String... files) {
		Properties p = new Properties();
		for (String f : files) {
			try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(f)) {
				if (in != null) {
					p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + f, e);
			}
		}
		return p;
	}

	public static Properties getProperties() {
		return PROPERTIES;
	}

	public static String getValue(String key) {
		return PROPERTIES.getProperty(key);
	}

	/** Changes the running value. */
	public static void setProperty(String key, String value) {
		PROPERTIES.setProperty(key, value);
	}
}
