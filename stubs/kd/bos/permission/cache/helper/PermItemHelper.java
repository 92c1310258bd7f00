// Stand-in for the permission service's permission item helper: reads items from t_perm_permitem.
package kd.bos.permission.cache.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermItemHelper {

	public static Map<String, String> getAllPermItemIdNumberMap() {
		return queryPermItemIdMap("fnumber");
	}

	public static Map<String, String> getAllPermItemIdNameMap() {
		return queryPermItemIdMap("fname");
	}

	private static Map<String, String> queryPermItemIdMap(String column) {
		return DB.query(DBRoute.permission, "SELECT fid, " + column + " FROM t_perm_permitem", rs -> {
			Map<String, String> result = new HashMap<>();
			while (rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
			return result;
		});
	}
}
