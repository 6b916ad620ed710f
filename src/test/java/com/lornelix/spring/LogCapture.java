/*
 * Log4j appender that keeps every event sent to the Log class's logger in a public list, so tests
 * can check what was logged between attach and detach.
 */
package com.lornelix.spring;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Collects what com.lornelix.spring.Log writes, while attached.
 */
public class LogCapture extends AppenderSkeleton {

	public final List<LoggingEvent> events = new ArrayList<LoggingEvent>();

	public LogCapture attach() {
		Logger.getLogger(Log.class).addAppender(this);
		return this;
	}

	public void detach() {
		Logger.getLogger(Log.class).removeAppender(this);
	}

	protected void append(LoggingEvent event) {
		events.add(event);
	}

	public boolean requiresLayout() {
		// Events are stored whole and never formatted, so no layout is needed.
		return false;
	}

	public void close() {
	}
}
