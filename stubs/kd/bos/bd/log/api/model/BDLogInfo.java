// Stand-in for the platform's base-data log entry.
package kd.bos.bd.log.api.model;

import java.util.List;
import java.util.Map;

public class BDLogInfo {

	private final String type;
	private final List<Map<String, Object>> data;
	private final boolean async;

	public BDLogInfo(String type, List<Map<String, Object>> data, boolean async) {
		this.type = type;
		this.data = data;
		this.async = async;
	}

	public String getType() {
		return type;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}
}
