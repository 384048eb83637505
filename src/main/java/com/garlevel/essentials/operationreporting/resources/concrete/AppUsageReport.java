/*
 * Resource subtype with no members of its own; everything it has comes from Resource.
 */
package com.garlevel.essentials.operationreporting.resources.concrete;

import com.garlevel.mcap.core.external.resources.abstracted.Resource;

public class AppUsageReport extends Resource {
}
