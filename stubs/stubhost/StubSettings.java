// Host part of the stand-in: reads the switches and lists that the real platform keeps in its configuration,
// from the key/value table t_stub_setting, keyed by the stand-in's Class.method name.
package stubhost;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class StubSettings {

	public static String get(String key) {
		return DB.query(DBRoute.meta, "SELECT fvalue FROM t_stub_setting WHERE fkey = ?", new Object[] { key },
				rs -> rs.next() ? rs.getString(1) : null);
	}

	public static boolean isTrue(String key) {
		return "true".equals(get(key));
	}

	/** A comma-separated value as a list, without empty pieces; a missing key gives an empty list. */
	public static List<String> list(String key) {
		List<String> result = new ArrayList<>();
		String value = get(key);
		if (value != null) {
			for (String piece : value.split(",")) {
				if (!piece.trim().isEmpty()) {
					result.add(piece.trim());
				}
			}
		}
		return result;
	}
}
