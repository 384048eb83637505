/*
 * Declares a pluggable capability that takes a synchronization notifier and returns one, in two
 * steps: synchronizing objects and finalizing them. Both methods share that type, so one method's
 * result can be passed to the other.
 */
package com.garlevel.essentials.object.synchronization.interfaces;

import com.garlevel.essentials.object.synchronization.entities.ObjectStateSynchronizationNotifier;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;

public interface ObjectSynchronizer extends AbstractedFunctionality {
    public ObjectStateSynchronizationNotifier synchronizeObjects(ObjectStateSynchronizationNotifier objectStateSynchronizationNotifier) throws Exception;
    public ObjectStateSynchronizationNotifier finalizeObjects(ObjectStateSynchronizationNotifier objectStateSynchronizationNotifier) throws Exception;
}
