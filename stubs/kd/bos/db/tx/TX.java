// Stand-in for the platform's transactions: one real H2 transaction per thread, which inner handles join.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import stubhost.StubDatabase;

public class TX {

	private static final ThreadLocal<TX> CURRENT = new ThreadLocal<>();

	private final Connection connection;
	private boolean rollback;

	private TX(Connection connection) {
		this.connection = connection;
	}

	/** Starts a transaction when none is active on this thread; otherwise the handle joins the active one. */
	public static TXHandle required() {
		TX tx = CURRENT.get();
		if (tx != null) {
			return new TXHandle(tx, false);
		}
		tx = new TX(StubDatabase.getConnection());
		try {
			tx.connection.setAutoCommit(false);
		} catch (SQLException e) {
			tx.markRollback();
			tx.end();
			throw new RuntimeException(e);
		}
		CURRENT.set(tx);
		return new TXHandle(tx, true);
	}

	/** The connection of the transaction active on this thread, or null when there is none. */
	public static Connection currentConnection() {
		TX tx = CURRENT.get();
		return tx == null ? null : tx.connection;
	}

	void markRollback() {
		rollback = true;
	}

	/** Commits, or rolls back when marked, then unbinds and closes the connection. */
	void end() {
		try (Connection c = connection) {
			if (rollback) {
				c.rollback();
			} else {
				c.commit();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			CURRENT.remove();
		}
	}
}
