// Stand-in for the platform's logger.
package kd.bos.logging;

public interface Log {

	void debug(String msg);

	void warn(String msg, Object... args);

	void error(Throwable e);
}
