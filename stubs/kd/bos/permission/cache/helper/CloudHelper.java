// Stand-in for the permission service's cloud helper: reads clouds from t_meta_bizcloud.
package kd.bos.permission.cache.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.cache.model.permbase.Cloud;
import stubhost.StubDatabase;

public class CloudHelper {

	/** App id to the cloud the app belongs to. */
	public static Map<String, Cloud> getCloudMap(Set<String> appIds) {
		if (appIds == null || appIds.isEmpty()) {
			return new HashMap<>();
		}
		String sql = "SELECT app.fid appid, cloud.fid cloudid, cloud.fnumber cloudnum, cloud.fseq cloudseq FROM t_meta_bizapp app "
				+ "INNER JOIN t_meta_bizcloud cloud ON cloud.fid = app.fbizcloudid WHERE app.fid IN ("
				+ String.join(", ", Collections.nCopies(appIds.size(), "?")) + ")";
		return DB.query(DBRoute.meta, sql, appIds.toArray(), rs -> {
			Map<String, Cloud> result = new HashMap<>();
			while (rs.next()) {
				result.put(rs.getString("appid"), new Cloud(rs.getString("cloudid"), rs.getString("cloudnum"), rs.getInt("cloudseq")));
			}
			return result;
		});
	}

	public static Map<String, String> getCloudIdAndNum() {
		return queryCloudIdMap("fnumber");
	}

	public static Map<String, String> getAllCloudIdNameMap() {
		return queryCloudIdMap("fname");
	}

	private static Map<String, String> queryCloudIdMap(String column) {
		return StubDatabase.queryMap("SELECT fid, " + column + " FROM t_meta_bizcloud");
	}
}
