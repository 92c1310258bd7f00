// Stand-in for the platform's database access: runs the given SQL as it is, with the given parameters, on the in-memory H2 database.
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.db.tx.TX;
import stubhost.StubDatabase;

public class DB {

	private interface StatementCall<T> {
		T call(PreparedStatement ps) throws Exception;
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		return run(sql, params, ps -> {
			try (ResultSet rs = ps.executeQuery()) {
				return handler.handle(rs);
			}
		});
	}

	public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
		return query(route, sql, null, handler);
	}

	/** Runs any statement; the answer is JDBC's: true when the statement gave a result set. */
	public static boolean execute(DBRoute route, String sql, Object[] params) {
		return run(sql, params, PreparedStatement::execute);
	}

	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
		return queryDataSet(algoKey, route, sql, null);
	}

	/** Reads every row into an in-memory data set; the field names are the column labels in lower case. */
	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
		return query(route, sql, params, rs -> {
			ResultSetMetaData md = rs.getMetaData();
			Field[] fields = new Field[md.getColumnCount()];
			for (int i = 0; i < fields.length; i++) {
				DataType type = String.class.getName().equals(md.getColumnClassName(i + 1)) ? DataType.StringType : DataType.ObjectType;
				fields[i] = new Field(md.getColumnLabel(i + 1).toLowerCase(), type);
			}
			DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(new RowMeta(fields));
			while (rs.next()) {
				Object[] row = new Object[fields.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				builder.append(row);
			}
			return builder.build();
		});
	}

	/** Uses the thread's transaction connection when there is one, otherwise a fresh connection closed afterwards. */
	private static <T> T run(String sql, Object[] params, StatementCall<T> call) {
		Connection txConnection = TX.currentConnection();
		try (Connection own = txConnection == null ? StubDatabase.getConnection() : null) {
			Connection connection = own != null ? own : txConnection;
			try (PreparedStatement ps = connection.prepareStatement(sql)) {
				if (params != null) {
					for (int i = 0; i < params.length; i++) {
						ps.setObject(i + 1, params[i]);
					}
				}
				return call.call(ps);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
