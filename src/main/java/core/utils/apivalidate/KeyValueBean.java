/*
 * Immutable key and value pair, used for both form fields and headers in HttpClientRequest.
 */
package core.utils.apivalidate;

/**
 * 请求参数的键值对
 */
public class KeyValueBean {

	private String key;

	private String value;

	public KeyValueBean(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
