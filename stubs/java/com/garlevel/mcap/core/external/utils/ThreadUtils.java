/* Stand-in for the host platform core (not available here): per-thread variables such as "user" and "organization". */
package com.garlevel.mcap.core.external.utils;

import java.util.HashMap;
import java.util.Map;

public class ThreadUtils {
	private static final ThreadLocal<Map<String, Object>> VARIABLES = ThreadLocal.withInitial(HashMap::new);

	public static Object getThreadVariable(String name) {
		return VARIABLES.get().get(name);
	}

	public static void setThreadVariable(String name, Object value) {
		VARIABLES.get().put(name, value);
	}
}
