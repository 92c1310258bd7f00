// Stand-in for the permission service's gray helper: gray apps and gray forms per group from the settings.
package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import stubhost.StubSettings;

public class PermGrayHelper {

	/** The setting lists app numbers; numbers of no app are left out. */
	public static List<AppInfo> loadGrayAppInfoList() {
		Map<String, AppInfo> allAppInfo = AppMetadataCache.getAllAppInfo();
		List<AppInfo> result = new ArrayList<>();
		for (String appNum : StubSettings.list("PermGrayHelper.loadGrayAppInfoList")) {
			AppInfo appInfo = allAppInfo.get(appNum);
			if (appInfo != null) {
				result.add(appInfo);
			}
		}
		return result;
	}

	/** The setting lists group:formNum pieces; the forms of the given group. */
	public static List<FormConfig> loadGrayFormConfigList(String appGroup) {
		List<FormConfig> result = new ArrayList<>();
		for (String piece : StubSettings.list("PermGrayHelper.loadGrayFormConfigList")) {
			int index = piece.indexOf(':');
			if (index > 0 && piece.substring(0, index).equals(appGroup)) {
				result.add(FormMetadataCache.getFormConfig(piece.substring(index + 1)));
			}
		}
		return result;
	}

	public static AppInfo findGrayAppInfoByNum(String appNum, List<AppInfo> list) {
		if (list == null) {
			return null;
		}
		for (AppInfo appInfo : list) {
			if (Objects.equals(appNum, appInfo.getNumber())) {
				return appInfo;
			}
		}
		return null;
	}
}
