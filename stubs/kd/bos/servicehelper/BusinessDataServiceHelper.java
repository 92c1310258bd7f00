// Stand-in for the platform's business data loader; loads from cache keep the rows in CacheMrg's cache of the entity.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.CacheMrg;
import stubhost.StubOrm;

public class BusinessDataServiceHelper {

	public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
		Map<String, Object> cache = CacheMrg.getCache(entityName);
		String key = Arrays.toString(filters);
		DynamicObject object = (DynamicObject) cache.get(key);
		if (object == null) {
			object = loadSingle(entityName, null, filters);
			if (object != null) {
				cache.put(key, object);
			}
		}
		return object;
	}

	/**
	 * This overload ignores CacheMrg's cache and queries through loadSingle on every call, unlike
	 * the platform, which serves repeated loads from its cache.
	 */
	public static DynamicObject loadSingleFromCache(Object pk, String entityName, String properties) {
		return loadSingle(entityName, properties, new QFilter[] { new QFilter("id", "=", pk) });
	}

	public static DynamicObject loadSingle(String entityName, String properties, QFilter[] filters) {
		List<DynamicObject> objects = StubOrm.load(entityName, properties, filters);
		return objects.isEmpty() ? null : objects.get(0);
	}
}
