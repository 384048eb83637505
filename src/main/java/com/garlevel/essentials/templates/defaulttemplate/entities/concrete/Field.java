package com.garlevel.essentials.templates.defaulttemplate.entities.concrete;

import com.garlevel.essentials.templates.entities.concrete.TemplateableResource;

/**
 * A named field of a business use case, holding its value.
 */
public class Field extends TemplateableResource {
}
