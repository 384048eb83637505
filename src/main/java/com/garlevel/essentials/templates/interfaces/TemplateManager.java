package com.garlevel.essentials.templates.interfaces;

import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.AccountDetails;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.basic.interfaces.AbstractedFunctionality;
import com.garlevel.mcap.core.external.configuration.entities.concrete.Configuration;
import com.garlevel.mcap.core.external.resources.abstracted.Resource;

import java.util.List;

/**
 * A TemplateManager manages templates: retrieving and storing them, seeding the initial data and invoking them.
 */
public interface TemplateManager extends AbstractedFunctionality {

  /**
   * Retrieves the templates for the given user.
   */
  List<Resource> getTemplates(String user) throws Exception;

  /**
   * Stores a single template.
   */
  void storeTemplate(Resource resource) throws Exception;

  /**
   * Stores all the given templates.
   */
  void storeAllTemplates(List<Resource> resources) throws Exception;

  List<Configuration> seedBUC1(User user) throws Exception;//Initially seeds the templates for the user.


  /**
   * Unlike seedBUC1, this takes no user and returns BusinessUseCase objects rather than
   * configurations.
   */
  List<BusinessUseCase> seedBUC() throws Exception;

  Configuration getWhiteLabelingConfiguration() throws Exception;//configuration object holding the white labeling configurations.


  /**
   * The argument and the result share the type BusinessUseCase. Callers should use the returned
   * value.
   */
  BusinessUseCase invokeTemplate(BusinessUseCase resource) throws Exception;

  AccountDetails fetchAccountDetail(AccountDetails details) throws Exception;
}
