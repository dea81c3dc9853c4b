/*
 * Loads application.properties from the classpath once, in a static block. Each lookup returns the
 * system property of that name when it is set, else the file's value, else null.
 */
package core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件 application.properties；同名的系统属性优先
 */
public class PropertiesUtil {

	private static final Properties PROPS = new Properties();

	static {
		try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream("application.properties")) {
			PROPS.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("application.properties 读取失败", e);
		}
	}

	public static String getPropByKey(String key) {
		return System.getProperty(key, PROPS.getProperty(key));
	}
}
