/* Stand-in for the host platform core (not available here): the Saveable members the host's entities share, over the stand-in's store (HibernateUtil). */
package com.garlevel.mcap.core.external.resources.abstracted;

import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.util.List;

public abstract class StoredResource extends Resource implements Saveable {
	public void saveOrUpdate() throws Exception {
		HibernateUtil.saveOrUpdate(this);
	}

	public void delete() throws Exception {
		HibernateUtil.delete(this);
	}

	@SuppressWarnings("unchecked")
	public <T extends Saveable> List<T> search() throws Exception {
		return HibernateUtil.search(this);
	}

	@SuppressWarnings("unchecked")
	public <T extends Saveable> T searchByNaturalKeys() throws Exception {
		return (T) HibernateUtil.getMatchingSaveable(this);
	}

	public void encryptObject() throws Exception {
	}

	public void decryptObject() throws Exception {
	}
}
