/*
 * Static relay that hands log messages, traced phases and metrics to one process-wide LogHandler.
 * Because calls are dropped without a handler, code such as static initializers can log before one
 * is installed. The two-argument log methods forward to their three-argument forms with a null
 * throwable. The nested LogHandler interface, with its phase and metric enums and the LogSession
 * marker, is the contract an installed handler implements.
 */
package app.util;

/**
 * Exposes a generic way to trigger logs through a settable handler. Nothing is logged while no handler is set.
 */
public class Log2 {
	/**
	 * Volatile so a handler set on one thread is seen by logging calls on all others without
	 * locking.
	 */
	private static volatile LogHandler handler;

	private static volatile boolean suppressed = true;

	/**
	 * Declared as Object, so string concatenation with it relies on its toString.
	 */
	public static final Object errorPrefix = "CLIENT_TWPOCTRANSPORT_ERROR_";

	/**
	 * Returns an interface, which encapsulates session, and can be used to send metric data
	 * @return a LogSession, which associates metrics with session
	 */
	public static LogHandler.LogSession getSession() {
		// Returns null when no handler is installed, so callers must accept a null session.
		return null == handler ? null : handler.getSession();
	}

	/**
	 * Sets a listener to generated logs.
	 * @param loghandler
	 * @return The previous loghandler
	 */
	public static LogHandler setHandler(LogHandler loghandler) {
		LogHandler oldHandler = handler;
		// The handler is swapped before the announcement is logged, so the new handler receives
		// it; installing null logs nothing further.
		handler = loghandler;
		logWarn("WPLOG", "New log handler set is :" + loghandler);
		return oldHandler;
	}

	public static void recordMetric(LogHandler.LogSession session, String name, LogHandler.MetricType type, double value) {
		// Metrics are dropped without a handler; the session is passed through unchecked and may
		// be null when it came from getSession.
		if(handler!=null) {
			handler.recordMetric(session, name, type, value);
		}
	}

	/**
	 * @param tag Tag used for logging
	 * @param msg Detailed message
	 */
	public static void logTrace(String tag, String msg) {
		logTrace(tag, msg, null);
	}

	public static void logPhase(String tag, String action, String feature, LogPhase state) {
		if(suppressed) return;

		if(handler!=null) {
			handler.logPhase(tag, action, feature, state);
		}
	}

	/**
	 * @param tag Tag used for logging
	 * @param msg Detailed message
	 * @param t	The exception that caused the error, if applicable, null otherwise.
	 */
	public static void logTrace(String tag, String msg, Throwable t) {
		if(handler!=null) {
			handler.logDebug(tag, msg, t);
		}
	}

	/**
	 * Log info.
	 * @param tag Tag used for logging
	 * @param msg Detailed message
	 */
	public static void logInfo(String tag, String msg) {
		logInfo(tag, msg, null);
	}

	/**
	 * Log info.
	 * @param tag Tag used for logging
	 * @param msg Detailed message
	 * @param t	The exception that caused the error, if applicable, null otherwise.
	 */
	public static void logInfo(String tag, String msg, Throwable t) {
		if(handler!=null) {
			handler.logWarn(tag, msg, t);
		}
	}

	/**
	 * Log warnings.
	 * @param tag Tag used for logging
	 * @param msg Detailed message
	 */
	public static void logWarn(String tag, String msg) {
		logWarn(tag, msg, null);
	}

	/**
	 * Log warnings.
	 * @param tag Tag used for logging
	 * @param msg Detailed message
	 * @param t	The exception that caused the error, if applicable, null otherwise.
	 */
	public static void logWarn(String tag, String msg, Throwable t) {
		if(handler!=null) {
			handler.logInfo(tag, msg, t);
		}
	}

	/**
	 * @param tag Tag used for logging
	 * @param msg Detailed message
	 */
	public static void logDebug(String tag, String msg) {
		logDebug(tag, msg, null);
	}

	/**
	 * @param tag Tag used for logging
	 * @param msg Detailed message
	 * @param t	The exception that caused the error, if applicable, null otherwise.
	 */
	public static void logDebug(String tag, String msg, Throwable t) {
		if(handler!=null) {
			handler.logTrace(tag, msg, t);
		}
	}

	/**
	 * Callback interface that receives the logs.
	 */
	public interface LogHandler {
		/**
		 * Each phase's toString returns its fixed label, which for both constants equals the
		 * constant name.
		 */
		public enum LogPhase {
			START("START"),
			END("END");

			private final String value;

			LogPhase(final String buf) {
				value = buf;
			}

			@Override
			public String toString() {
				return value;
			}
		}

		/**
		 * Tells the handler how to treat the value passed to recordMetric: a counter step, a timer
		 * start, stop or removal, or a plain recorded value.
		 */
		public enum MetricType{
			COUNTER,
			START_TIMER,
			STOP_TIMER,
			REMOVE_TIMER,
			RECORD
		}

		/**
		 * Associates metrics with a session
		 */
		interface LogSession {
			// marker
		}

		LogSession getSession();

		void recordMetric(LogSession session, String metricName, MetricType type, double data);

		/**
		 * Marks start or finish of a traced section.
		 * @param phase START or END
		 */
		void logPhase(String loggerName, String level, String text, LogPhase phase);

		/**
		 * @param loggerName Marker of the logging context.
		 * @param text Message to log.
		 * @param t The exception that caused the error, if applicable, otherwise null.
		 */
		void logTrace(String loggerName, String text, Throwable t);

		/**
		 * @param loggerName Marker of the logging context.
		 * @param text Message to log.
		 * @param t The exception that caused the error, if applicable, otherwise null.
		 */
		void logInfo(String loggerName, String text, Throwable t);

		/**
		 * @param loggerName Marker of the logging context.
		 * @param text Message to log.
		 * @param t The exception that caused the error, if applicable, otherwise null.
		 */
		void logWarn(String loggerName, String text, Throwable t);

		/**
		 * @param loggerName Marker of the logging context.
		 * @param text Message to log.
		 * @param t The exception that caused the error, if applicable, otherwise null.
		 */
		void logDebug(String loggerName, String text, Throwable t);
	}
}
