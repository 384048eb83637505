package com.garlevel.essentials.templates.defaulttemplate.entities.concrete;

import com.garlevel.essentials.templates.entities.concrete.TemplateableResource;
import com.garlevel.mcap.core.external.utils.EncryptionUtils;
import com.garlevel.mcap.core.external.utils.GenericUtils;

/**
 * A named field of a business use case, holding its value.
 */
public class Field extends TemplateableResource {

	private String fieldName;
	private String fieldValue;

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	@Override
	public void encryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		if (this.getFieldName() != null) {
			fieldName = new String(EncryptionUtils.encrypt(this.getFieldName()));
		}
		if (this.getFieldValue() != null) {
			fieldValue = new String(EncryptionUtils.encrypt(this.getFieldValue()));
		}
	}

	@Override
	public void decryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		if (this.getFieldName() != null) {
			fieldName = new String(EncryptionUtils.decrypt(this.getFieldName()));
		}
		if (this.getFieldValue() != null) {
			fieldValue = new String(EncryptionUtils.decrypt(this.getFieldValue()));
		}
	}
}
