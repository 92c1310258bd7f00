// Host part of the stand-in: the one in-memory H2 database behind every DBRoute, created from schema.sql.
package stubhost;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class StubDatabase {

	private static final String URL = "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1";

	private static boolean created;

	/** A new connection to the database, which is created from schema.sql on first use. */
	public static synchronized Connection getConnection() {
		try {
			if (!created) {
				reset();
			}
			return open();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** Drops everything, runs schema.sql again, then each named classpath script in order. */
	public static synchronized void reset(String... classpathScripts) {
		try (Connection connection = open()) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("DROP ALL OBJECTS");
			}
			runScript(connection, "/schema.sql");
			created = true;
			for (String script : classpathScripts) {
				runScript(connection, script);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The first column of each row to its second column. */
	public static Map<String, String> queryMap(String sql, Object... params) {
		return DB.query(DBRoute.meta, sql, params, rs -> {
			Map<String, String> result = new HashMap<>();
			while (rs.next()) {
				result.put(rs.getString(1), rs.getString(2));
			}
			return result;
		});
	}

	private static Connection open() throws SQLException {
		return DriverManager.getConnection(URL, "sa", "");
	}

	/** Runs each ;-terminated statement of a UTF-8 classpath script, skipping -- comment lines. */
	private static void runScript(Connection connection, String resource) throws SQLException {
		String text;
		try (InputStream in = StubDatabase.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalArgumentException("No classpath script " + resource);
			}
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		StringBuilder kept = new StringBuilder();
		for (String line : text.split("\r?\n")) {
			if (!line.trim().startsWith("--")) {
				kept.append(line).append('\n');
			}
		}
		try (Statement statement = connection.createStatement()) {
			for (String sql : kept.toString().split(";")) {
				if (!sql.isBlank()) {
					statement.execute(sql.trim());
				}
			}
		}
	}
}
