// Stand-in for the platform's edit locks: the locks held are rows of t_perm_mutex.
package kd.bos.form.operate;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class MutexHelper {

	public static void release(String entityName, String operationKey, String dataId) {
		DB.execute(DBRoute.permission, "DELETE FROM t_perm_mutex WHERE fentity = ? AND fop = ? AND fdataid = ?",
				new Object[] { entityName, operationKey, dataId });
	}
}
