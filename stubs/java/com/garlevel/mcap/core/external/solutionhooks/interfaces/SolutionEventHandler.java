/* Stand-in for the host platform core (not available here): a plug-in's event handler. */
package com.garlevel.mcap.core.external.solutionhooks.interfaces;

public interface SolutionEventHandler {
}
