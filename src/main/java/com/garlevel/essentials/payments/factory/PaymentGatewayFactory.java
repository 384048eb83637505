/*
 * Loads the payment gateway configuration from the classpath file EssentialPaymentGateways.xml and
 * computes a SHA-1 checksum of that same file. Each method opens and closes its own stream, so
 * their order does not matter. Exceptions while opening or parsing are caught and printed, and
 * null is returned instead of an exception. The string-argument overloads and the remaining
 * members return fixed defaults: null, false or 0.
 */
package com.garlevel.essentials.payments.factory;

import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.factory.entities.asbtracted.Factory;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.GenericUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class PaymentGatewayFactory extends Factory {
    public Configuration loadConfigurationFromXML() throws Exception {
        InputStream inputStream = null;
        Configuration configuration = null;
        try
        {
            // A missing file gives a null stream here. Whatever the helper does with it, a thrown
            // exception lands in the catch, and finally skips close.
            inputStream = getClass().getClassLoader().getResourceAsStream("EssentialPaymentGateways.xml");
            configuration = GenericUtils.getConfigurationFromInputStream(inputStream);
        }
        catch (Exception e) 
        {
            // The exception is sent to LogMe and printed, then swallowed, so the method returns
            // null, not the error.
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

    /**
     * Ignores the given string and returns null; only the no-argument overload reads the XML.
     */
    public Configuration loadConfigurationFromXML(String xmlString) throws Exception {
        return null;
    }

    public String generateCheckSumForXML() throws Exception {
        String toReturn = null;
        InputStream inputStream = null;
        try
        {
            inputStream = getClass().getClassLoader().getResourceAsStream("EssentialPaymentGateways.xml");
            toReturn = GenericUtils.generateSHA1Checksum(inputStream);
        }
        catch (Exception e)
        {
            // Only prints, with no LogMe call, so a checksum failure shows up only on standard
            // error and as a null result.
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
        return toReturn;
    }

    public String generateCheckSumForXML(String xmlString) throws Exception {
        return null;
    }

    public boolean isConfigurationSaveable() throws Exception {
        return false;
    }

    public int configurationRefreshInterval() throws Exception {
        return 0;
    }

    public boolean isPropogationToDevicesRequired() throws Exception {
        return false;
    }

    public Configurable buildConfigurable() throws Exception {
        return null;
    }

    public ArrayList targetDestinations() throws Exception {
        return null;
    }
}
