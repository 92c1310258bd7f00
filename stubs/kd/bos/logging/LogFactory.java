// Stand-in for the platform's log factory: writes through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

	public static Log getLog(Class<?> clazz) {
		Logger logger = Logger.getLogger(clazz.getName());
		return new Log() {
			@Override
			public void debug(String msg) {
				logger.fine(msg);
			}

			@Override
			public void warn(String msg, Object... args) {
				Throwable e = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
				logger.log(Level.WARNING, msg, e);
			}

			@Override
			public void error(Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		};
	}
}
