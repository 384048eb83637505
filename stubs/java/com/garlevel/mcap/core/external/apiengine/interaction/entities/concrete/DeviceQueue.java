/* Stand-in for the host platform core (not available here): the queue of responses waiting for devices. */
package com.garlevel.mcap.core.external.apiengine.interaction.entities.concrete;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceQueue {
	private static final List<APIResponse> QUEUE = Collections.synchronizedList(new ArrayList<>());

	public static void addToQueue(APIResponse apiResponse) {
		QUEUE.add(apiResponse);
	}

	/** What has been queued so far, oldest first. */
	public static List<APIResponse> getQueued() {
		return new ArrayList<>(QUEUE);
	}
}
