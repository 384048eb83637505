/*
 * Applies a batch of object change notifications to persisted objects. For each ObjectNotification
 * it resolves the named class and skips classes that are not Saveable. It loads the stored
 * instance by its numeric id through HibernateUtil, or creates and saves an empty instance with
 * that id when none is found. The result is then passed through deepDeproxy, and its attribute
 * notifications are gathered. The API call context is plain per-instance state, set and read
 * through the accessors.
 */
package com.garlevel.essentials.object.synchronization.concrete;

import com.garlevel.essentials.object.synchronization.entities.AttributeNotification;
import com.garlevel.essentials.object.synchronization.entities.ObjectNotification;
import com.garlevel.essentials.object.synchronization.entities.ObjectStateSynchronizationNotifier;
import com.garlevel.essentials.object.synchronization.interfaces.ObjectSynchronizer;
import com.garlevel.mcap.core.external.apiengine.concrete.APICallContext;
import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.util.ArrayList;

public class ObjectSynchronizerImpl implements ObjectSynchronizer {

	/**
	 * Stored only by setAPICallContext and returned as is; this class never reads it itself.
	 */
	APICallContext apiCallContext = null;
	
	@Override
	public APICallContext getAPICallContext() throws Exception {
		return apiCallContext;
	}

	@Override
	public void setAPICallContext(APICallContext apiCallContext) throws Exception {
		this.apiCallContext = apiCallContext;
	}

	@Override
	public String getAbstractionName() throws Exception {
		return "objectsync";
	}

	@Override
	public String getIdentifier() throws Exception {
		return "default";
	}

	@Override
	public String getSolutionVersion() throws Exception {
		return "3_2";
	}

	@Override
	public Configuration getConfiguration() throws Exception {
		return null;
	}

	@Override
	public void setConfiguration(Configuration configuration) throws Exception {
	}

	@Override
	public ObjectStateSynchronizationNotifier synchronizeObjects(ObjectStateSynchronizationNotifier objectStateSynchronizationNotifier) throws Exception {
		ObjectStateSynchronizationNotifier toReturn = new ObjectStateSynchronizationNotifier();
		if (objectStateSynchronizationNotifier != null) {
			for (ObjectNotification objectNotification : objectStateSynchronizationNotifier.getObjectNotifications()) {
				String className = objectNotification.getObjectClassName();
				String objectId = objectNotification.getObjectId();
				// Passing false means the class's static initializers do not run here. A name that
				// this class's loader cannot resolve throws ClassNotFoundException, which ends the
				// whole batch.
				Class<?> objectClass = Class.forName(className, false, ObjectSynchronizerImpl.class.getClassLoader());
				// The check runs before instantiation, so classes that are not Saveable are never
				// constructed.
				if (!Saveable.class.isAssignableFrom(objectClass)) {
					//Continued processing as object is not saveable
					continue;
				}
				// This needs an accessible no-argument constructor; any reflective failure
				// propagates and stops the remaining notifications.
				Object object = objectClass.newInstance();
				if (object instanceof Saveable) {
					((Resource)object).setId(parseId(objectId));
					// A null result means no stored row matched the id, which leads to the
					// create-and-save branch.
					object = HibernateUtil.load((Saveable) object);
					if (object == null) {
						// A new instance is built because the loaded reference is null. It gets
						// the same parsed id and is saved at once, so the later steps work on a
						// persisted object.
						object = objectClass.newInstance();
						((Resource)object).setId(parseId(objectId));
						HibernateUtil.saveOrUpdate((Saveable) object);
					}
				} else {
					//Continued processing as object is not saveable
					continue;
				}
				object = HibernateUtil.deepDeproxy(object);
				ArrayList<AttributeNotification> appliedNotifications = new ArrayList<AttributeNotification>();
				// With three attribute notifications, one pass adds all three, then 3 > 3 is false
				// and the loop ends. A null or empty set skips the loop.
				while (objectNotification.getAttributeNotifications() != null
						&& objectNotification.getAttributeNotifications().size() > appliedNotifications.size()) {
					for (AttributeNotification notification : objectNotification.getAttributeNotifications()) {
						appliedNotifications.add(notification);
					}
				}
			}
		}
		return toReturn;
	}

	// Parses the numeric object id, yielding null when it is missing or not a number
	private static Long parseId(String objectId) {
		try {
			// For example, "42" gives 42L, while "4x" or " 42" gives null, and that null is then
			// passed to setId.
			return Long.valueOf(objectId);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public ObjectStateSynchronizationNotifier finalizeObjects(ObjectStateSynchronizationNotifier objectStateSynchronizationNotifier) throws Exception {
		// Not usable as such
		return null;
	}

}
