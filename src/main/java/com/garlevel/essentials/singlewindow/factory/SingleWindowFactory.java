/*
 * Supplies this module's configuration by SAX-parsing the classpath resource
 * EssentialSingleWindow.xml into an XMLHandler, and computes a SHA-1 checksum of the same
 * resource. Each of the two methods opens its own stream and closes it in a finally block. The
 * string-based overloads and the remaining Factory hooks return fixed answers: the configuration
 * is not saveable, its refresh interval is 0, it needs no propagation to devices, and the
 * configurable and target destinations are null.
 */
package com.garlevel.essentials.singlewindow.factory;

import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.factory.entities.asbtracted.Factory;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.GenericUtils;
import com.garlevel.mcap.core.external.utils.XMLHandler;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/** 
 * Provides the configuration of this solution
 */
public class SingleWindowFactory extends Factory{

	@Override
	public Configuration loadConfigurationFromXML() throws Exception {
		InputStream inputStream = null;
		Configuration configuration = null;

		try {					
			// The resource is read through this class's loader. If it is absent the stream is
			// null, parse rejects it, and the caught exception leaves configuration null.
			inputStream = this.getClass().getClassLoader().getResourceAsStream("EssentialSingleWindow.xml");

			XMLHandler essentialSingleWindowXMLHandler = new XMLHandler();
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(inputStream, essentialSingleWindowXMLHandler);
			// The handler builds the Configuration during parsing, so it is read only after parse
			// returns.
			configuration = essentialSingleWindowXMLHandler.getConfiguration();
		}
		catch (Exception e)			
		{				
			// Parse and load failures are logged and swallowed, so the caller gets null rather
			// than an exception; only close() in the finally block can throw out of the method.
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
			inputStream = this.getClass().getClassLoader().getResourceAsStream("EssentialSingleWindow.xml");
			// The checksum is taken over the same resource that the configuration is parsed from.
			// Any failure is only printed, and the method returns null.
			toReturn = GenericUtils.generateSHA1Checksum(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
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
