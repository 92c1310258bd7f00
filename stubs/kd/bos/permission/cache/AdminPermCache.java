// Stand-in for the permission service's admin cache: admin kinds from the settings, system-class scope from t_perm_adminsysperm.
package kd.bos.permission.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import stubhost.StubSettings;

public class AdminPermCache {

	public static boolean isHrAdmin(Long userId) {
		return StubSettings.list("AdminPermCache.isHrAdmin").contains(String.valueOf(userId));
	}

	public static boolean isTopLevelAdmin(Long userId) {
		return StubSettings.list("AdminPermCache.isTopLevelAdmin").contains(String.valueOf(userId));
	}

	/** "adminSysAppEntSetMap": app id to entity numbers; "adminSysEntPermItemSetMap": entity number to item ids. */
	public static Map<String, Object> getAdminSysPermTwoMap(Long userId) {
		Map<String, Set<String>> appEntSetMap = new HashMap<>();
		Map<String, Set<String>> entPermItemSetMap = new HashMap<>();
		DB.query(DBRoute.permission, "SELECT fappid, fentitynum, fpermitemid FROM t_perm_adminsysperm WHERE fuserid = ?",
				new Object[] { userId }, rs -> {
					while (rs.next()) {
						String appId = rs.getString("fappid");
						String entityNum = rs.getString("fentitynum");
						String permItemId = rs.getString("fpermitemid");
						if (appId != null && entityNum != null) {
							appEntSetMap.computeIfAbsent(appId, k -> new HashSet<>()).add(entityNum);
						}
						if (entityNum != null && permItemId != null) {
							entPermItemSetMap.computeIfAbsent(entityNum, k -> new HashSet<>()).add(permItemId);
						}
					}
					return null;
				});
		Map<String, Object> result = new HashMap<>();
		result.put("adminSysAppEntSetMap", appEntSetMap);
		result.put("adminSysEntPermItemSetMap", entPermItemSetMap);
		return result;
	}
}
