// Stand-in for the permission service's app helper: reads apps from t_meta_bizapp.
package kd.bos.permission.cache.helper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.util.StringUtils;
import stubhost.StubSettings;
import stubhost.StubDatabase;

public class AppHelper {

	/** The app with that id, or null. */
	public static AppInfo getMetaAppInfo(String appId) {
		return DB.query(DBRoute.meta, "SELECT fid, fnumber, fname, fseq, fbizcloudid FROM t_meta_bizapp WHERE fid = ?",
				new Object[] { appId }, rs -> {
					if (!rs.next()) {
						return null;
					}
					Object seq = rs.getObject("fseq");
					return new AppInfo(rs.getString("fid"), rs.getString("fnumber"), new LocaleString(rs.getString("fname")),
							seq == null ? null : ((Number) seq).shortValue(), rs.getString("fbizcloudid"));
				});
	}

	public static Set<String> getExcludeHRAppIds() {
		return new HashSet<>(StubSettings.list("AppHelper.getExcludeHRAppIds"));
	}

	/** The given app id when there is one, else the app of the form design, else of the entity design with that number. */
	public static String getCurAppId(String formNum, String appId) {
		if (StringUtils.isNotEmpty(appId)) {
			return appId;
		}
		String formAppId = DB.query(DBRoute.meta, "SELECT fbizappid FROM t_meta_formdesign WHERE fnumber = ?",
				new Object[] { formNum }, rs -> rs.next() ? rs.getString(1) : null);
		if (StringUtils.isNotEmpty(formAppId)) {
			return formAppId;
		}
		return DB.query(DBRoute.meta, "SELECT fbizappid FROM t_meta_entitydesign WHERE fnumber = ?",
				new Object[] { formNum }, rs -> rs.next() ? rs.getString(1) : null);
	}

	/** The cached app's sequence for that number when there is one, else the given sequence, else "0". */
	public static String getAppSeqStr(Map<String, AppInfo> allAppInfo, String seq, String appNum) {
		AppInfo appInfo = allAppInfo == null ? null : allAppInfo.get(appNum);
		if (appInfo != null && appInfo.getSeq() != null) {
			return appInfo.getSeq().toString();
		}
		return StringUtils.isEmpty(seq) ? "0" : seq;
	}

	public static Map<String, String> getAllAppIdNameMap() {
		return queryAppIdMap("fname");
	}

	public static Map<String, String> getAllAppIdNumberMap() {
		return queryAppIdMap("fnumber");
	}

	private static Map<String, String> queryAppIdMap(String column) {
		return StubDatabase.queryMap("SELECT fid, " + column + " FROM t_meta_bizapp");
	}
}
