/* Stand-in for the host platform core (not available here): the context of one API call. */
package com.garlevel.mcap.core.external.apiengine.concrete;

public class APICallContext {
}
