// Stand-in for the platform's entity metadata: entity types read from t_meta_entitydesign and t_meta_entityfield.
package kd.bos.entity;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {

	public static MainEntityType getDataEntityType(String entityNum) {
		String lang = RequestContext.get().getLang().name();
		MainEntityType entityType = DB.query(DBRoute.meta, "SELECT ent.fnumber, entl.fname FROM t_meta_entitydesign ent "
				+ "LEFT JOIN t_meta_entitydesign_l entl ON (entl.fid = ent.fid AND entl.flocaleid = ?) WHERE ent.fnumber = ?",
				new Object[] { lang, entityNum }, rs -> {
					if (!rs.next()) {
						return null;
					}
					LocaleString displayName = new LocaleString();
					displayName.put(lang, rs.getString("fname"));
					return new MainEntityType(rs.getString("fnumber"), displayName);
				});
		if (entityType == null) {
			throw new KDBizException("Entity metadata not found: " + entityNum);
		}
		DB.query(DBRoute.meta, "SELECT fkey, fname, ftype FROM t_meta_entityfield WHERE fentitynum = ?",
				new Object[] { entityNum }, rs -> {
					while (rs.next()) {
						entityType.addField(rs.getString("fkey"), rs.getString("fname"), rs.getString("ftype"));
					}
					return null;
				});
		return entityType;
	}
}
