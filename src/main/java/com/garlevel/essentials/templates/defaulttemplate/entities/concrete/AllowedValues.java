/*
 * Holds an allowed-value type string and an optional Field, and converts both in place between
 * plain and encrypted form. encryptObject and decryptObject mirror each other: EncryptionUtils
 * replaces the type string and the Field converts itself, so the calls must alternate to keep the
 * data readable.
 */
package com.garlevel.essentials.templates.defaulttemplate.entities.concrete;

import com.garlevel.essentials.templates.entities.concrete.TemplateableResource;
import com.garlevel.mcap.core.external.utils.EncryptionUtils;
import com.garlevel.mcap.core.external.utils.GenericUtils;

public class AllowedValues extends TemplateableResource {

	private String allowedValueType;
	private Field field;

	public void setAllowedValueType(String allowedValueType) {
		this.allowedValueType = allowedValueType;
	}

	public String getAllowedValueType() {
		return allowedValueType;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public Field getField() {
		return field;
	}

	@Override
	public void encryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		// Null members are left untouched, so an object with neither set passes through unchanged.
		if (this.getAllowedValueType() != null) {
			allowedValueType = new String(
					EncryptionUtils.encrypt(this.getAllowedValueType()));
		}
		if (this.getField() != null) {
			field.encryptObject();
		}
	}

	@Override
	public void decryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		if (this.getAllowedValueType() != null) {
			allowedValueType = new String(
					EncryptionUtils.decrypt(this.getAllowedValueType()));
		}
		if (this.getField() != null) {
			field.decryptObject();
		}
	}
}
