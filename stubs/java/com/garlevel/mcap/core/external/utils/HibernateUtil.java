/* Stand-in for the host platform core (not available here): the host's persistence, over an in-memory store of its own. The store starts
 * with the records of stubs/resources/host-store.json. */
package com.garlevel.mcap.core.external.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public class HibernateUtil {
	private static final List<Object> STORE = new ArrayList<>();
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	static {
		try (InputStream seed = HibernateUtil.class.getClassLoader().getResourceAsStream("host-store.json")) {
			for (JsonNode record : JSONUtils.MAPPER.readTree(seed)) {
				saveOrUpdate((Saveable) JSONUtils.fromJSONNamingItsClass((ObjectNode) record));
			}
		} catch (Exception e) {
			throw new IllegalStateException("host store seed could not be read", e);
		}
	}

	/** Gives a new entity an id and stores it; a stored one stays as it is, updated in place. */
	public static synchronized void saveOrUpdate(Saveable saveable) {
		Resource resource = (Resource) saveable;
		if (resource.getId() == null) {
			resource.setId(NEXT_ID.getAndIncrement());
		}
		Object stored = load(saveable);
		if (stored != saveable) {
			STORE.remove(stored);
			STORE.add(saveable);
		}
	}

	public static synchronized void delete(Saveable saveable) {
		STORE.remove(load(saveable));
	}

	/** The stored entity of the example's class with the example's id, or null. */
	public static synchronized Object load(Saveable example) {
		Long id = ((Resource) example).getId();
		for (Object stored : STORE) {
			if (example.getClass().isInstance(stored) && Objects.equals(((Resource) stored).getId(), id)) {
				return stored;
			}
		}
		return null;
	}

	/** The stored entities of the example's class that match its non-null simple properties. */
	public static synchronized List search(Saveable example) throws Exception {
		List<Object> found = new ArrayList<>();
		List<PropertyDescriptor> properties = simpleProperties(example.getClass());
		for (Object stored : STORE) {
			if (example.getClass().isInstance(stored) && matches(example, stored, properties)) {
				found.add(stored);
			}
		}
		return found;
	}

	/** The first stored entity that search gives, or null. */
	public static Object getMatchingSaveable(Saveable example) throws Exception {
		List found = search(example);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The stored entity of the example's class whose properties equal the map, else the example itself. */
	public static synchronized Object searchByNaturalKeys(Saveable example, Map<String, Object> naturalKeys) throws Exception {
		for (Object stored : STORE) {
			if (example.getClass().isInstance(stored) && naturalKeysMatch(stored, naturalKeys)) {
				return stored;
			}
		}
		return example;
	}

	private static boolean naturalKeysMatch(Object stored, Map<String, Object> naturalKeys) throws Exception {
		for (PropertyDescriptor property : Introspector.getBeanInfo(stored.getClass()).getPropertyDescriptors()) {
			if (naturalKeys.containsKey(property.getName()) && property.getReadMethod() != null
					&& !Objects.equals(naturalKeys.get(property.getName()), property.getReadMethod().invoke(stored))) {
				return false;
			}
		}
		return true;
	}

	/** Sets every property that can hold null to null. */
	public static void nullifyObjectProperties(Object object) throws Exception {
		for (PropertyDescriptor property : Introspector.getBeanInfo(object.getClass()).getPropertyDescriptors()) {
			Method setter = property.getWriteMethod();
			if (setter != null && !setter.getParameterTypes()[0].isPrimitive()) {
				setter.invoke(object, (Object) null);
			}
		}
	}

	public static Object deepDeproxy(Object object) {
		return object;
	}

	/** The stored single-window rows. */
	public static synchronized List getListForSingleWindow() {
		List<Object> rows = new ArrayList<>();
		for (Object stored : STORE) {
			if (stored.getClass().getSimpleName().equals("SingleWindow")) {
				rows.add(stored);
			}
		}
		return rows;
	}

	private static List<PropertyDescriptor> simpleProperties(Class<?> type) throws Exception {
		List<PropertyDescriptor> simple = new ArrayList<>();
		for (PropertyDescriptor property : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
			Class<?> valueType = property.getPropertyType();
			if (property.getReadMethod() != null && valueType != null && (valueType == String.class
					|| Number.class.isAssignableFrom(valueType) || valueType == Boolean.class || valueType.isEnum())) {
				simple.add(property);
			}
		}
		return simple;
	}

	private static boolean matches(Object example, Object stored, List<PropertyDescriptor> properties) throws Exception {
		for (PropertyDescriptor property : properties) {
			Object wanted = property.getReadMethod().invoke(example);
			if (wanted != null && !wanted.equals(property.getReadMethod().invoke(stored))) {
				return false;
			}
		}
		return true;
	}
}
