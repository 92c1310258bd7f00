// Stand-in for the platform's delete service: deletes the entity's rows that pass the filters, names included.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import stubhost.StubOrm;

public class DeleteServiceHelper {

	public static void delete(String entityName, QFilter[] filters) {
		String table = StubOrm.table(entityName);
		List<Object> params = new ArrayList<>();
		String where = StubOrm.where(filters, params);
		if ("perm_operationrule".equals(entityName)) {
			DB.execute(DBRoute.permission, "DELETE FROM " + table + "_l WHERE fid IN (SELECT fid FROM " + table + where + ")",
					params.toArray());
		}
		DB.execute(DBRoute.permission, "DELETE FROM " + table + where, params.toArray());
	}
}
