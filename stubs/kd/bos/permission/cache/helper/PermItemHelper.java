// Stand-in for the permission service's permission item helper: reads items from t_perm_permitem.
package kd.bos.permission.cache.helper;

import java.util.Map;

import stubhost.StubDatabase;

public class PermItemHelper {

	public static Map<String, String> getAllPermItemIdNumberMap() {
		return queryPermItemIdMap("fnumber");
	}

	public static Map<String, String> getAllPermItemIdNameMap() {
		return queryPermItemIdMap("fname");
	}

	private static Map<String, String> queryPermItemIdMap(String column) {
		return StubDatabase.queryMap("SELECT fid, " + column + " FROM t_perm_permitem");
	}
}
