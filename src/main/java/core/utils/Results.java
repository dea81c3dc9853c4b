/*
 * Immutable API reply made of status text, a description and optional data; the two-argument
 * constructor leaves data null, and there are no setters.
 */
package core.utils;

/**
 * 接口返回结果：状态、描述与数据
 */
public class Results {

	private String status;

	private String desc;

	private Object data;

	public Results(String status, String desc) {
		this.status = status;
		this.desc = desc;
	}

	public Results(String status, String desc, Object data) {
		this(status, desc);
		this.data = data;
	}

	public String getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

	public Object getData() {
		return data;
	}
}
