/* Stand-in for the host platform core (not available here): an organization with its settings and configuration. */
package com.garlevel.mcap.core.external.basic.entities.concrete;

import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.resources.abstracted.StoredResource;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;

import java.util.List;

public class Organization extends StoredResource {
	private String orgName;
	private String dataEncryptionKey;
	private int organizationLogLevel;
	private Configuration configuration;

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getDataEncryptionKey() {
		return dataEncryptionKey;
	}

	public void setDataEncryptionKey(String dataEncryptionKey) {
		this.dataEncryptionKey = dataEncryptionKey;
	}

	public int getOrganizationLogLevel() {
		return organizationLogLevel;
	}

	public void setOrganizationLogLevel(int organizationLogLevel) {
		this.organizationLogLevel = organizationLogLevel;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * The organization's configuration parsed from its XML; an organization without one takes that
	 * of the organization on the thread, else of the first stored organization.
	 */
	public Configuration loadConfigurationFromXML() throws Exception {
		Organization source = this;
		if (configuration == null) {
			source = (Organization) ThreadUtils.getThreadVariable("organization");
			if (source == null) {
				List<Organization> stored = HibernateUtil.search(new Organization());
				source = stored.isEmpty() ? this : stored.get(0);
			}
		}
		return source.getConfiguration() == null ? null : source.getConfiguration().configurationXMLToConfiguration();
	}
}
