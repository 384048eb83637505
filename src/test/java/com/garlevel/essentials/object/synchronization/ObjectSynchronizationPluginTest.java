/*
 * Tests that the object-synchronization plugin, driven through Host.call with a JSON array of
 * object notifications, loads an entity that is already stored and creates one for an id that is
 * not. Device counts come from HibernateUtil.search with an empty Device example, and identity
 * checks use HibernateUtil.load with an example holding only the id.
 */
package com.garlevel.essentials.object.synchronization;

import com.garlevel.essentials.object.synchronization.interfaces.ObjectSynchronizer;
import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.start.Host;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class ObjectSynchronizationPluginTest {
	/**
	 * This fully qualified class name goes into objectClassName, and the notified objects are
	 * expected to appear as Device entities.
	 */
	private static final String DEVICE = "com.garlevel.mcap.core.external.basic.entities.concrete.Device";

	/**
	 * Builds a single notification for one object with an empty attributeNotifications list; the
	 * id is sent as a JSON string, not a number.
	 */
	private static String notification(String className, long id) {
		return "[{\"objectNotifications\":[{\"objectClassName\":\"" + className + "\",\"objectId\":\"" + id
				+ "\",\"attributeNotifications\":[]}]}]";
	}

	@Test
	void storedEntityIsLoadedAndMissingOneIsCreated() throws Exception {
		ObjectSynchronizer synchronizer = Host.find(Host.load("com.garlevel.essentials.object.synchronization.plugins.ObjectSynchronizationPlugin"),
				ObjectSynchronizer.class);
		Device stored = new Device();
		stored.setDeviceName("tablet");
		stored.saveOrUpdate();
		// Counts are compared against this baseline, so the checks hold whatever Devices the store
		// already has.
		int before = HibernateUtil.search(new Device()).size();

		Host.call(synchronizer, "synchronizeObjects", notification(DEVICE, stored.getId()));
		assertEquals(before, HibernateUtil.search(new Device()).size());
		Device example = new Device();
		example.setId(stored.getId());
		// assertSame shows that the stored instance was reused, not saved a second time.
		assertSame(stored, HibernateUtil.load(example));

		// Id 4242 is assumed absent, so the plugin must create it, raising the count by one.
		Host.call(synchronizer, "synchronizeObjects", notification(DEVICE, 4242));
		example.setId(4242L);
		assertNotNull(HibernateUtil.load(example));
		assertEquals(before + 1, HibernateUtil.search(new Device()).size());

		// This notification has no attributeNotifications key at all, and the object is still
		// created.
		Host.call(synchronizer, "synchronizeObjects", "[{\"objectNotifications\":[{\"objectClassName\":\"" + DEVICE + "\",\"objectId\":\"4243\"}]}]");
		example.setId(4243L);
		assertNotNull(HibernateUtil.load(example));
	}

	@Test
	void classThatIsNotSaveableIsSkipped() throws Exception {
		ObjectSynchronizer synchronizer = Host.find(Host.load("com.garlevel.essentials.object.synchronization.plugins.ObjectSynchronizationPlugin"),
				ObjectSynchronizer.class);
		int before = HibernateUtil.search(new Device()).size();
		// A class that is not a saveable entity is skipped without an error and adds no Device.
		Host.call(synchronizer, "synchronizeObjects", notification("java.lang.StringBuilder", 1));
		assertEquals(before, HibernateUtil.search(new Device()).size());
	}
}
