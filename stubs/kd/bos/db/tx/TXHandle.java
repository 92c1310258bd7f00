// Stand-in for the platform's transaction handle: closing the outermost handle commits or rolls back.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

	private final TX tx;
	private final boolean outermost;
	private boolean closed;

	TXHandle(TX tx, boolean outermost) {
		this.tx = tx;
		this.outermost = outermost;
	}

	/** Marks the whole transaction for rollback. */
	public void markRollback() {
		tx.markRollback();
	}

	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		if (outermost) {
			tx.end();
		}
	}
}
