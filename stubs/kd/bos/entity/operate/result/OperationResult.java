// Stand-in for the platform's operation result: success, a message and custom data.
package kd.bos.entity.operate.result;

import java.util.HashMap;
import java.util.Map;

public class OperationResult {

	private final boolean success;
	private final String message;
	private final Map<String, String> customData = new HashMap<>();

	public OperationResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, String> getCustomData() {
		return customData;
	}
}
