// Stand-in for the permission service's result: success and a message.
package kd.bos.permission.model;

public class PermResult {

	private final boolean success;
	private final String msg;

	public PermResult(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
