/*
 * Supplies identity-provider configuration from the classpath resource
 * EssentialIdentityProviders.xml. One method parses the resource into a Configuration and another
 * computes its SHA-1 checksum, and each opens its own stream and closes it in a finally block. The
 * string-based overloads and the remaining settings return fixed defaults: not saveable, a refresh
 * interval of 0, no propagation to devices, no built configurable and no target destinations.
 */
package com.garlevel.essentials.usermanagement.factory;

import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.factory.entities.asbtracted.Factory;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.GenericUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class IdentityProviderFactory extends Factory{

	@Override
	public Configuration loadConfigurationFromXML() throws Exception {

		InputStream xmlInputStream = null;
		Configuration configuration = null;

		try {
			// If the resource is not on the classpath, getResourceAsStream yields null, and that
			// null is passed on to the parser.
			xmlInputStream = getClass().getClassLoader().
					getResourceAsStream("EssentialIdentityProviders.xml");
			configuration = GenericUtils.getConfigurationFromInputStream(xmlInputStream);

		} catch (Exception e) {

			// A failure while loading or parsing is logged through LogMe and printed. The method
			// then returns null instead of throwing.
			LogMe.logMe(4, e);
			e.printStackTrace();
		} finally {
			if (xmlInputStream != null) {
				xmlInputStream.close();
				xmlInputStream = null;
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
		InputStream xmlInputStream = null;
		try {
			xmlInputStream = getClass().getClassLoader().getResourceAsStream("EssentialIdentityProviders.xml");
			toReturn = GenericUtils.generateSHA1Checksum(xmlInputStream);
		} catch (Exception e) {
			// Here a failure is only printed, not logged through LogMe, and null is returned as
			// the checksum.
			e.printStackTrace();
		} finally {
			if (xmlInputStream != null) {
				xmlInputStream.close();
				xmlInputStream = null;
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
