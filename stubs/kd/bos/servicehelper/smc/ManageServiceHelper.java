// Stand-in for the platform's management service: disabled clouds and apps from the settings.
package kd.bos.servicehelper.smc;

import java.util.HashSet;
import java.util.Set;

import stubhost.StubSettings;

public class ManageServiceHelper {

	public static Set<String> getDisabledCloudIds() {
		return new HashSet<>(StubSettings.list("ManageServiceHelper.getDisabledCloudIds"));
	}

	public static Set<String> getDisabledAppIds() {
		return new HashSet<>(StubSettings.list("ManageServiceHelper.getDisabledAppIds"));
	}
}
