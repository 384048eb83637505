/* Stand-in for the host platform core (not available here): a job the host's scheduler runs with its configuration. */
package com.garlevel.mcap.core.external.jobhook;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;

public abstract class AbstractJob {
	public abstract void executionProcess(Configuration configuration) throws Exception;
}
