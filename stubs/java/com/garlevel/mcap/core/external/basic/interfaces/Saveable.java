/* Stand-in for the host platform core (not available here): an entity kept in the host's store. */
package com.garlevel.mcap.core.external.basic.interfaces;

import java.util.List;

public interface Saveable {
	void saveOrUpdate() throws Exception;

	void delete() throws Exception;

	<T extends Saveable> List<T> search() throws Exception;

	<T extends Saveable> T searchByNaturalKeys() throws Exception;

	void encryptObject() throws Exception;

	void decryptObject() throws Exception;
}
