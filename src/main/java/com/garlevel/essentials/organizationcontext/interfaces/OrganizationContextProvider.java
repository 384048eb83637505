/*
 * Contract for a plug-in that supplies a geofence configuration and a secret-key configuration as
 * a streamed resource, and that accepts logs as a streamed resource to send on.
 */
package com.garlevel.essentials.organizationcontext.interfaces;

import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.resources.concrete.StreamedResource;

public interface OrganizationContextProvider extends AbstractedFunctionality {
    public Configuration getGeoFenceConfiguration() throws Exception;
    public StreamedResource getSecretKeyConfiguration() throws Exception;
    public void sendLogs(StreamedResource streamedResource) throws Exception;
}
