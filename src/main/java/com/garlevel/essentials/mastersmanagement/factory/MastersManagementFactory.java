/*
 * Supplies the masters-management configuration from the classpath resource
 * EssentialMastersManagement.xml. It parses that resource into a Configuration and also computes a
 * SHA-1 checksum of it. The string-based variants return null. The factory reports the
 * configuration as not saveable, a refresh interval of 0 and no propagation to devices.
 */
package com.garlevel.essentials.mastersmanagement.factory;

import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.factory.entities.asbtracted.Factory;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.GenericUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class MastersManagementFactory extends Factory {

	@Override
	public Configuration loadConfigurationFromXML() throws Exception {
		InputStream inputStream = null;
		Configuration configuration = null;
		try {
			// The resource is looked up through this class's own class loader, so it has to be
			// packaged on that loader's classpath.
			inputStream = this.getClass().getClassLoader().getResourceAsStream("EssentialMastersManagement.xml");
			configuration = GenericUtils.getConfigurationFromInputStream(inputStream);
		} catch (Exception e) {
			// The failure is logged at level 4 and printed, then rethrown unchanged, so callers
			// still see the original exception.
			LogMe.logMe(4, e);
			e.printStackTrace();
			throw e;
		} finally {
			// The stream is closed on both the success and the failure path; the null check covers
			// a resource that was not found.
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		}
		return configuration;
	}

	@Override
	public Configuration loadConfigurationFromXML(String xmlString) throws Exception {
		return null;
	}

	@Override
	public String generateCheckSumForXML() throws Exception {
		String toReturn = null;
		InputStream inputStream = null;
		try {
			// A fresh stream is opened because the one used for parsing was closed, so the
			// checksum covers the resource's full bytes.
			inputStream = this.getClass().getClassLoader().getResourceAsStream("EssentialMastersManagement.xml");
			toReturn = GenericUtils.generateSHA1Checksum(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		}
		return toReturn;
	}

	@Override
	public String generateCheckSumForXML(String xmlString) throws Exception {
		return null;
	}

	@Override
	public boolean isConfigurationSaveable() throws Exception {
		return false;
	}

	@Override
	public int configurationRefreshInterval() throws Exception {
		return 0;
	}

	@Override
	public boolean isPropogationToDevicesRequired() throws Exception {
		return false;
	}

	@Override
	public Configurable buildConfigurable() throws Exception {
		return null;
	}

	@Override
	public ArrayList targetDestinations() throws Exception {
		return null;
	}

}
