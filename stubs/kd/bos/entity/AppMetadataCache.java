// Stand-in for the platform's app metadata cache: every app of t_meta_bizapp, keyed by number.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AppMetadataCache {

	public static Map<String, AppInfo> getAllAppInfo() {
		return DB.query(DBRoute.meta, "SELECT fid, fnumber, fname, fseq, fbizcloudid FROM t_meta_bizapp", rs -> {
			Map<String, AppInfo> result = new HashMap<>();
			while (rs.next()) {
				Object seq = rs.getObject("fseq");
				result.put(rs.getString("fnumber"), new AppInfo(rs.getString("fid"), rs.getString("fnumber"),
						new LocaleString(rs.getString("fname")), seq == null ? null : ((Number) seq).shortValue(), rs.getString("fbizcloudid")));
			}
			return result;
		});
	}
}
