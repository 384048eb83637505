/* Stand-in for the host platform core (not available here): leveled logging to standard error; a thread may log through a logger of its own,
 * which can also keep its lines in memory. */
package com.garlevel.mcap.core.external.logging.concrete;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class LogMe {
	private static final LogMe DEFAULT = new LogMe();
	private static final ThreadLocal<LogMe> THREAD_LOGGER = new ThreadLocal<>();

	private int currentLevel = 1;
	private List<String> inMemoryLines;

	public static void logMe(int level, String message) {
		LogMe logger = THREAD_LOGGER.get() != null ? THREAD_LOGGER.get() : DEFAULT;
		logger.log(level, message);
	}

	public static void logMe(int level, Throwable throwable) {
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		logMe(level, trace.toString());
	}

	public static void setThreadLogger(LogMe logMe) {
		THREAD_LOGGER.set(logMe);
	}

	public void enableInMemoryLogging() {
		inMemoryLines = new ArrayList<>();
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	/** The lines this logger kept in memory, if it keeps them. */
	public List<String> getInMemoryLines() {
		return inMemoryLines;
	}

	private synchronized void log(int level, String message) {
		if (level < currentLevel) {
			return;
		}
		String line = "[" + level + "] " + message;
		if (inMemoryLines != null) {
			inMemoryLines.add(line);
		}
		System.err.println(line);
	}
}
