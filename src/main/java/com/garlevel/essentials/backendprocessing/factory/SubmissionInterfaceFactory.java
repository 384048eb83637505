/*
 * Factory that reads its configuration from the classpath resource EssentialSubmissionManagers.xml
 * and computes a SHA-1 checksum of that same resource. Each of the two reading methods opens its
 * own stream through the class loader, hands it to GenericUtils and closes it in a finally block.
 * Failures are passed on to the caller. The string-argument overloads return null, and the flags
 * report the configuration as not saveable, with refresh interval 0 and no propagation to devices.
 */
package com.garlevel.essentials.backendprocessing.factory;

import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.factory.entities.asbtracted.Factory;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.GenericUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class SubmissionInterfaceFactory extends Factory
{

	@Override
	public Configuration loadConfigurationFromXML()throws Exception {
		InputStream inputStream = null;
		Configuration configuration = null;
		try
		{
			// getResourceAsStream yields null when the resource is not on the classpath, which is
			// why the finally block checks for null before closing.
			inputStream = this.getClass().getClassLoader().getResourceAsStream("EssentialSubmissionManagers.xml");
			configuration = GenericUtils.getConfigurationFromInputStream(inputStream);
		}
		catch(Exception exception)
		{
			LogMe.logMe(4, exception);
			exception.printStackTrace();
			// Rethrowing after logging means a parse failure reaches the caller as an exception
			// rather than as a null return value.
			throw exception;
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
	public Configuration loadConfigurationFromXML(String configurationString) throws Exception {
		return null;
	}
	
	/**
	 * Hashes the same resource that loadConfigurationFromXML reads, so keep the two file names
	 * identical. Failures are printed and passed on to the caller.
	 */
	@Override
	public String generateCheckSumForXML() throws Exception
	{
		String toReturn = null;
		InputStream inputStream = null;
		try
		{
			inputStream = this.getClass().getClassLoader().getResourceAsStream("EssentialSubmissionManagers.xml");
			toReturn = GenericUtils.generateSHA1Checksum(inputStream);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			throw exception;
		}
		finally{
			if(inputStream != null){
				inputStream.close();
				inputStream = null;
			}
		}
		
		return toReturn;
	}

	@Override
	public String generateCheckSumForXML(String configurationString) throws Exception
	{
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
