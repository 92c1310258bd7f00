// Stand-in for the platform's run mode service: the app blacklist from the settings.
package kd.bos.servicehelper.runmode;

import stubhost.StubSettings;

public class RunModeServiceHelper {

	/** The setting's value as it is, or null. */
	public static String getAppIdFromBlacklist() {
		return StubSettings.get("RunModeServiceHelper.getAppIdFromBlacklist");
	}
}
