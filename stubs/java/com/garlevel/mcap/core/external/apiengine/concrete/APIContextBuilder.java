/* Stand-in for the host platform core (not available here): the builder of API call contexts. */
package com.garlevel.mcap.core.external.apiengine.concrete;

public class APIContextBuilder {
}
