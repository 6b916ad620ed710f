package com.lornelix.spring;

import org.apache.log4j.Logger;

/**
 * Error logging of the library, over log4j 1.2 as Log4jConfigListener sets it up.
 */
public abstract class Log {

	private final static Logger logger = Logger.getLogger(Log.class);

	public static void error(String message) {
		logger.error(message);
	}

	/**
	 * Logs the message with the stack trace of the cause.
	 */
	public static void error(String message, Throwable t) {
		logger.error(message, t);
	}

	/**
	 * Logs the cause's message with its stack trace.
	 */
	public static void error(Throwable t) {
		logger.error(t.getMessage(), t);
	}
}
