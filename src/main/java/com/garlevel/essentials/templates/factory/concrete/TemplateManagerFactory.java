/*
 * Reads the classpath resource EssentialTemplateManagers.xml for this factory, either parsing it
 * into a Configuration through GenericUtils or computing its SHA-1 checksum. Each read opens its
 * own stream and closes it in a finally block. The string-argument variants and the remaining
 * hooks return null, false or 0.
 */
package com.garlevel.essentials.templates.factory.concrete;

import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.factory.entities.asbtracted.Factory;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.utils.GenericUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class TemplateManagerFactory extends Factory {
  @Override
  public Configuration loadConfigurationFromXML() throws Exception {
    // Declared before the try and set to null, so the finally block can close a stream that was
    // opened even when parsing throws.
    InputStream is = null;
    Configuration configuration = null;
    try {
      is = this.getClass().getClassLoader().getResourceAsStream("EssentialTemplateManagers.xml");
      configuration = GenericUtils.getConfigurationFromInputStream(is);
    } catch (Exception e) {
      // Logged at level 4 and printed, then rethrown so the caller still sees the failure.
      LogMe.logMe(4, e);
      e.printStackTrace();
      throw e;
    } finally {
      if (is != null) {
        is.close();
        is = null;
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
    InputStream is = null;
    try {
      is = this.getClass().getClassLoader().getResourceAsStream("EssentialTemplateManagers.xml");
      // Unlike loadConfigurationFromXML, a failure here is printed and rethrown but not logged
      // through LogMe.
      toReturn = GenericUtils.generateSHA1Checksum(is);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (is != null) {
        is.close();
        is = null;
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
