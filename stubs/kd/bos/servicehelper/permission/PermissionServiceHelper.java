// Stand-in for the platform's permission service: user permissions from t_perm_userperm, admin apps from t_perm_adminapp.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermissionServiceHelper {

	/** Whether the user holds the item on the entity; the app is not checked here. */
	public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId) {
		return DB.query(DBRoute.permission, "SELECT 1 FROM t_perm_userperm WHERE fuserid = ? AND fentitynum = ? AND fpermitemid = ?",
				new Object[] { userId, entityNum, permItemId }, rs -> rs.next());
	}

	public static List<String> getAdminChargeApps(Long userId, Map<String, Object> paraMap) {
		return DB.query(DBRoute.permission, "SELECT fappid FROM t_perm_adminapp WHERE fuserid = ?", new Object[] { userId }, rs -> {
			List<String> result = new ArrayList<>();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
			return result;
		});
	}
}
