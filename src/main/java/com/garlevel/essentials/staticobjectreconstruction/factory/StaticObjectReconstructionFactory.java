/*
 * Supplies this module's configuration by passing the classpath resource
 * EssentialObjectReconstructor.xml to GenericUtils.getConfigurationFromInputStream, and computes a
 * SHA-1 checksum of the same resource. Each of the two methods opens its own stream and closes it
 * in a finally block. The string overloads and the other Factory hooks return fixed answers: no
 * saving, a refresh interval of 0, no device propagation, and null configurable and destinations.
 */
package com.garlevel.essentials.staticobjectreconstruction.factory;

import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.factory.entities.asbtracted.Factory;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.GenericUtils;

import java.io.InputStream;
import java.util.ArrayList;

/** 
 * Provides the configuration of this solution
 */
public class StaticObjectReconstructionFactory extends Factory{

	/**
	 * The method would be called to get the configuration
	 * from the bundled xml
	 */
	@Override
	public Configuration loadConfigurationFromXML() throws Exception {
		InputStream inputStream = null;
		Configuration configuration = null;

		try {
			// If the resource is missing, the null stream is passed on unchecked. Whatever the
			// conversion throws is logged, printed and swallowed, which leaves configuration null.
			inputStream = this.getClass().getClassLoader().getResourceAsStream("EssentialObjectReconstructor.xml");
			configuration = GenericUtils.getConfigurationFromInputStream(inputStream);
		}
		catch (Exception e)			
		{				
			LogMe.logMe(4, e);
			e.printStackTrace();
		}
		finally
		{
			if(inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
		}
		return configuration;
	}

	@Override
	public Configuration loadConfigurationFromXML(String xmlString)
			throws Exception {
		return null;
	}

	@Override
	public String generateCheckSumForXML() throws Exception {
		String toReturn = null;
		InputStream inputStream = null;
		try {
			inputStream = this.getClass().getClassLoader().getResourceAsStream("EssentialObjectReconstructor.xml");
			// Failures here are only printed, not logged, and they produce a null checksum.
			toReturn = GenericUtils.generateSHA1Checksum(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(inputStream != null)
			{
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
