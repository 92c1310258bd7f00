// Stand-in for the platform's base-data log writer: each entry is a row of t_bd_log.
package kd.bos.bd.log.helper;

import kd.bos.bd.log.api.model.BDLogInfo;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BDLogHelper {

	public static void addBDLog(BDLogInfo info) {
		DB.execute(DBRoute.permission, "INSERT INTO t_bd_log (ftype, fdata) VALUES (?, ?)",
				new Object[] { info.getType(), SerializationUtils.toJsonString(info.getData()) });
	}
}
