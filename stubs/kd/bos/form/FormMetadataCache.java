// Stand-in for the platform's form metadata cache: a form's entity and app from t_meta_formdesign, else from t_meta_entitydesign.
package kd.bos.form;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FormMetadataCache {

	/**
	 * A form design gives the number of its entity and of its app; a number with only an entity design gives
	 * itself and its app's number; an unknown number gives itself and no app.
	 */
	public static FormConfig getFormConfig(String formNum) {
		FormConfig formConfig = DB.query(DBRoute.meta, "SELECT ent.fnumber entnum, app.fnumber appnum FROM t_meta_formdesign form "
				+ "LEFT JOIN t_meta_entitydesign ent ON ent.fid = form.fentityid "
				+ "LEFT JOIN t_meta_bizapp app ON app.fid = form.fbizappid WHERE form.fnumber = ?",
				new Object[] { formNum }, rs -> rs.next() ? new FormConfig(rs.getString("entnum"), rs.getString("appnum")) : null);
		if (formConfig != null) {
			return formConfig;
		}
		String appNum = DB.query(DBRoute.meta, "SELECT app.fnumber FROM t_meta_entitydesign ent "
				+ "LEFT JOIN t_meta_bizapp app ON app.fid = ent.fbizappid WHERE ent.fnumber = ?",
				new Object[] { formNum }, rs -> rs.next() ? rs.getString(1) : null);
		return new FormConfig(formNum, appNum);
	}
}
