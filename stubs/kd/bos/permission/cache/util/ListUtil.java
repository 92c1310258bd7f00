// Stand-in for the permission service's list utility: a collection as an SQL list of quoted values.
package kd.bos.permission.cache.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtil {

	/** For example ["a", "b"] gives 'a','b' with single quotes inside values doubled; an empty collection gives ''. */
	public static String getSqlList(Collection<String> values) {
		if (values == null || values.isEmpty()) {
			return "''";
		}
		List<String> quoted = new ArrayList<>(values.size());
		for (String value : values) {
			quoted.add('\'' + String.valueOf(value).replace("'", "''") + '\'');
		}
		return String.join(",", quoted);
	}
}
