// Stand-in for the platform's database route: a route only names a database; every route goes to the one H2 database.
package kd.bos.db;

public class DBRoute {

	public static final DBRoute meta = new DBRoute("meta");
	public static final DBRoute permission = new DBRoute("permission");

	private final String name;

	private DBRoute(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
