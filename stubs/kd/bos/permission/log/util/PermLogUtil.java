// Stand-in for the permission log utility: numbers for new log entries.
package kd.bos.permission.log.util;

import kd.bos.orm.ORM;

public class PermLogUtil {

	public static String getPermLogFnumber() {
		return ORM.create().genStringId("perm_log");
	}
}
