// Stand-in for the permission service's admin scheme helper: the system-class apps from the settings.
package kd.bos.permission.cache.helper;

import java.util.List;

import stubhost.StubSettings;

public class AdminSchemeHelper {

	/** The setting lists the system-class app ids; the two flags do not change it here. */
	public static List<String> queryAllSysApp(boolean a, boolean b) {
		return StubSettings.list("AdminSchemeHelper.queryAllSysApp");
	}
}
