/*
 * Holds one template resource's identity, its timestamps, the device it was generated on, the
 * devices now associated with it and its configuration. It passes itself to HibernateUtil to
 * search, delete and save. encryptObject and decryptObject rewrite the six string identity fields
 * in place with one key from GenericUtils, then make the same call on the configuration, the
 * generating device and each associated device, so the two must be called in matching pairs with
 * the same key. Most Configurable hooks return null, false or 0; only the configuration and its
 * checksum are actually stored.
 */
package com.garlevel.essentials.templates.entities.concrete;

import com.garlevel.mcap.core.external.basic.entities.concrete.Device;
import com.garlevel.mcap.core.external.basic.interfaces.Configurable;
import com.garlevel.mcap.core.external.basic.interfaces.Saveable;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.logging.concrete.LogMe;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;
import com.garlevel.mcap.core.external.utils.EncryptionUtils;
import com.garlevel.mcap.core.external.utils.GenericUtils;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A generic template based resource. It tracks the devices it was generated upon and is associated with, its
 * instance ids on the device and on the backend system, and its configuration. It is persisted through Hibernate and
 * can encrypt and decrypt its attributes.
 */
public class TemplateableResource extends Resource implements Configurable, Saveable {

  private String resourceName;

  private String bucInstanceIdGivenOnDevice;


  private String bucInstanceIdGivenOnBackendSystem;

  /**
   * Encrypted and decrypted along with this resource, through the Device's own encryptObject and
   * decryptObject.
   */
  private Device deviceGeneratedUpon;


  /**
   * May be null, and encryptObject and decryptObject then skip it; otherwise they visit each
   * member.
   */
  private Set<Device> currentlyAssociatedDevices;


  private String resourceMode;

  private String versionId;

  private String instanceId;

  /**
   * Kept as a String, unlike the Long timestamps below, and left unencrypted by encryptObject.
   */
  private String creationTime;

  private Long lastUpdateTime;


  /**
   * These Long timestamps, like lastUpdateTime, may be null and are not touched by encryptObject
   * or decryptObject.
   */
  private Long lastSubmittedToBackEnd;

  private Long lastSyncingToDevice;

  private Configuration configuration;

  private String configurationCheckSum;


  /**
   * Registers "fields" with the superclass's excluded attributes; an Exception from that is logged
   * at level 1 and printed but not rethrown, so construction still completes.
   */
  public TemplateableResource() {
    try {
      addToExcludedAttributes("fields");
    } catch (Exception ex) {
      LogMe.logMe(1, "couldn't add fields");
      ex.printStackTrace();
    }
  }

  @Override
  public String getResourceMode() {
    return resourceMode;
  }

  @Override
  public void setResourceMode(String resourceMode) {
    this.resourceMode = resourceMode;
  }

  @Override
  public String getVersionId() {
    return versionId;
  }

  @Override
  public void setVersionId(String versionId) {
    this.versionId = versionId;
  }

  @Override
  public String getInstanceId() {
    return instanceId;
  }

  @Override
  public void setInstanceId(String instanceId) {
    this.instanceId = instanceId;
  }

  public void setResourceName(String resourceName) {
    this.resourceName = resourceName;
  }

  public String getResourceName() {
    return resourceName;
  }

  public void setBucInstanceIdGivenOnDevice(String bucInstanceIdGivenOnDevice) {
    this.bucInstanceIdGivenOnDevice = bucInstanceIdGivenOnDevice;
  }

  public String getBucInstanceIdGivenOnDevice() {
    return bucInstanceIdGivenOnDevice;
  }

  public void setBucInstanceIdGivenOnBackendSystem(String bucInstanceIdGivenOnBackendSystem) {
    this.bucInstanceIdGivenOnBackendSystem = bucInstanceIdGivenOnBackendSystem;
  }

  public String getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(String creationTime) {
    this.creationTime = creationTime;
  }

  public Long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public void setLastUpdateTime(Long lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
  }

  public Long getLastSubmittedToBackEnd() {
    return lastSubmittedToBackEnd;
  }

  public void setLastSubmittedToBackEnd(Long lastSubmittedToBackEnd) {
    this.lastSubmittedToBackEnd = lastSubmittedToBackEnd;
  }

  public Long getLastSyncingToDevice() {
    return lastSyncingToDevice;
  }

  public void setLastSyncingToDevice(Long lastSyncingToDevice) {
    this.lastSyncingToDevice = lastSyncingToDevice;
  }

  public String getBucInstanceIdGivenOnBackendSystem() {
    return bucInstanceIdGivenOnBackendSystem;
  }


  public void setDeviceGeneratedUpon(Device deviceGeneratedUpon) {
    this.deviceGeneratedUpon = deviceGeneratedUpon;
  }

  public Device getDeviceGeneratedUpon() {
    return deviceGeneratedUpon;
  }


  /**
   * Delegates to HibernateUtil with this object and casts the result without a check, so a list
   * holding other types fails only when an element is read as a TemplateableResource.
   */
  @Override
  public List<TemplateableResource> search() throws Exception {
    return (List<TemplateableResource>) HibernateUtil.search(this);
  }

  /**
   * Returns null, so a lookup by natural keys finds nothing here; search is the only query path.
   */
  @Override
  public TemplateableResource searchByNaturalKeys() throws Exception {
    return null;
  }

  @Override
  public void delete() throws Exception {
    HibernateUtil.delete(this);

  }

  /**
   * Persists the current field values through HibernateUtil, so whether encrypted or plain values
   * are stored depends on whether encryptObject ran before this call.
   */
  @Override
  public void saveOrUpdate() throws Exception {
    HibernateUtil.saveOrUpdate(this);

  }

  public void setCurrentlyAssociatedDevices(Set<Device> currentlyAssociatedDevices) {
    this.currentlyAssociatedDevices = currentlyAssociatedDevices;
  }

  public Set<Device> getCurrentlyAssociatedDevices() {
    return currentlyAssociatedDevices;
  }


  /**
   * These configuration hooks return null, false or 0: nothing is loaded from XML, the
   * configuration is not saveable, and no propagation to devices is reported.
   */
  @Override
  public Configuration loadConfigurationFromXML() throws Exception {
    return null;
  }

  @Override
  public Configuration loadConfigurationFromXML(String xmlFileName) throws Exception {
    return null;
  }

  @Override
  public boolean isConfigurationSaveable() throws Exception {
    return false;
  }

  @Override
  public boolean checkIfConfigurationFileHasChanged() throws Exception {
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
  public void setConfiguration(Configuration configuration) {
    this.configuration = configuration;
  }

  @Override
  public Configuration getConfiguration() {
    return configuration;
  }

  /**
   * Returns null, as do the next two methods, so callers must handle a missing Configurable,
   * target list and saveable list.
   */
  @Override
  public Configurable buildConfigurable() throws Exception {
    return null;
  }

  @Override
  public ArrayList targetDestinations() throws Exception {
    return null;
  }

  @Override
  public ArrayList<Saveable> getSaveablesBuiltFromConfiguration() throws Exception {
    return null;
  }

  @Override
  public void encryptObject() throws Exception {
    // One key serves every field and every cascaded object in this call, so decryptObject must get
    // the same key from GenericUtils.
    String key = GenericUtils.getEncryptionKey();
    // A null field is left null. A non-null field is replaced by its encrypted bytes turned back
    // into a String with the platform default charset, which decryptObject reverses through
    // getBytes with that same charset.
    if (getResourceName() != null) {
      resourceName = new String(EncryptionUtils.encrypt(key, getResourceName().getBytes()));
    }
    if (getBucInstanceIdGivenOnDevice() != null) {
      bucInstanceIdGivenOnDevice = new String(EncryptionUtils.encrypt(key, getBucInstanceIdGivenOnDevice().getBytes()));
    }
    if (getBucInstanceIdGivenOnBackendSystem() != null) {
      bucInstanceIdGivenOnBackendSystem = new String(EncryptionUtils.encrypt(key, getBucInstanceIdGivenOnBackendSystem().getBytes()));
    }
    if (getResourceMode() != null) {
      resourceMode = new String(EncryptionUtils.encrypt(key, getResourceMode().getBytes()));
    }
    if (getVersionId() != null) {
      versionId = new String(EncryptionUtils.encrypt(key, getVersionId().getBytes()));
    }
    if (getInstanceId() != null) {
      instanceId = new String(EncryptionUtils.encrypt(key, getInstanceId().getBytes()));
    }

    // Nested objects encrypt themselves in place, so calling encryptObject twice without
    // decryptObject in between encrypts every field a second time.
    if (getConfiguration() != null) {
      configuration.encryptObject();
    }

    if (getDeviceGeneratedUpon() != null) {
      deviceGeneratedUpon.encryptObject();
    }
    if (getCurrentlyAssociatedDevices() != null) {
      for (Device device : currentlyAssociatedDevices) {
        device.encryptObject();
      }
    }
  }

  @Override
  public void decryptObject() throws Exception {
    // Mirrors encryptObject field by field, in the same order, restoring each non-null value with
    // the same key.
    String key = GenericUtils.getEncryptionKey();
    if (getResourceName() != null) {
      resourceName = new String(EncryptionUtils.decrypt(key, getResourceName().getBytes()));
    }
    if (getBucInstanceIdGivenOnDevice() != null) {
      bucInstanceIdGivenOnDevice = new String(EncryptionUtils.decrypt(key, getBucInstanceIdGivenOnDevice().getBytes()));
    }
    if (getBucInstanceIdGivenOnBackendSystem() != null) {
      bucInstanceIdGivenOnBackendSystem = new String(EncryptionUtils.decrypt(key, getBucInstanceIdGivenOnBackendSystem().getBytes()));
    }
    if (getResourceMode() != null) {
      resourceMode = new String(EncryptionUtils.decrypt(key, getResourceMode().getBytes()));
    }
    if (getVersionId() != null) {
      versionId = new String(EncryptionUtils.decrypt(key, getVersionId().getBytes()));
    }
    if (getInstanceId() != null) {
      instanceId = new String(EncryptionUtils.decrypt(key, getInstanceId().getBytes()));
    }
    if (getConfiguration() != null) {
      configuration.decryptObject();
    }

    if (getDeviceGeneratedUpon() != null) {
      deviceGeneratedUpon.decryptObject();
    }
    if (getCurrentlyAssociatedDevices() != null) {
      for (Device device : currentlyAssociatedDevices) {
        device.decryptObject();
      }
    }
  }

  @Override
  public void setConfigurationCheckSum(String checkSum) {
    this.configurationCheckSum = checkSum;
  }

  @Override
  public String getConfigurationCheckSum() {
    return this.configurationCheckSum;
  }

  /**
   * Both checksum generators return null; a checksum exists here only if it was set through
   * setConfigurationCheckSum.
   */
  @Override
  public String generateCheckSumForXML() throws Exception {
    return null;
  }

  @Override
  public String generateCheckSumForXML(String xmlFileName) throws Exception {
    return null;
  }


}
