// Stand-in for the permission service's cache manager: in-memory caches by type, which the data loads fill.
package kd.bos.permission.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheMrg {

	private static final Map<String, Map<String, Object>> CACHES = new HashMap<>();

	public static String getType4OperationRule() {
		return "perm_operationrule";
	}

	public static String getType4OperationRuleObj() {
		return "perm_operationruleobj";
	}

	public static synchronized Map<String, Object> getCache(String type) {
		return CACHES.computeIfAbsent(type, k -> new HashMap<>());
	}

	public static synchronized void clearCache(String type) {
		CACHES.remove(type);
	}
}
