/*
 * Represents a named section of a form that owns fields and attachments and points back to its
 * form. encryptObject and decryptObject rewrite the section name in place and pass the call on to
 * the form, each field and each attachment. saveOrUpdate persists the attachments before the
 * section and needs a non-blank name.
 */
package com.garlevel.essentials.templates.defaulttemplate.entities.concrete;

import com.garlevel.essentials.templates.entities.concrete.TemplateableResource;
import com.garlevel.mcap.core.external.utils.EncryptionUtils;
import com.garlevel.mcap.core.external.utils.GenericUtils;
import com.garlevel.mcap.core.external.utils.HibernateUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class Section extends TemplateableResource {
	private String sectionName;
	/**
	 * Linked sets keep fields and attachments in insertion order, which is the order the encrypt,
	 * decrypt and save loops visit them.
	 */
	private Set<Field> fields = new LinkedHashSet<Field>();
	private Set<Attachment> attachments = new LinkedHashSet<Attachment>();
	private Form form;
	/**
	 * New sections start visible, not customer fields and not marked.
	 */
	private Boolean isVisible = true;
	private Boolean isCustomerField = false;
	private Boolean isMarked = false;

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setForm(Form form) {
		this.form = form;
	}

	public Form getForm() {
		return form;
	}

	public Boolean getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(Boolean isVisible) {
		this.isVisible = isVisible;
	}

	public Boolean getIsCustomerField() {
		return isCustomerField;
	}

	public void setIsCustomerField(Boolean isCustomerField) {
		this.isCustomerField = isCustomerField;
	}

	public Boolean getIsMarked() {
		return isMarked;
	}

	public void setIsMarked(Boolean isMarked) {
		this.isMarked = isMarked;
	}

	public void setFields(Set<Field> fields) {
		this.fields = fields;
	}

	public Set<Field> getFields() {
		return fields;
	}

	public void setAttachments(Set<Attachment> attachments) {
		this.attachments = attachments;
	}

	public Set<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * The key lookup runs first; the call then reaches the parent form as well as the fields and
	 * attachments, so encrypting a section also encrypts its form.
	 */
	@Override
	public void encryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		if (this.getSectionName() != null) {
			this.sectionName = new String(EncryptionUtils.encrypt(this.getSectionName()));
		}
		if (this.getForm() != null) {
			this.form.encryptObject();
		}
		if (this.getFields() != null) {
			for (Field field : this.fields) {
				field.encryptObject();
			}
		}
		if (this.getAttachments() != null) {
			for (Attachment attachment : this.attachments) {
				attachment.encryptObject();
			}
		}
	}

	/**
	 * Mirrors encryptObject with decrypt, over the same parts in the same order.
	 */
	@Override
	public void decryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		if (this.getSectionName() != null) {
			this.sectionName = new String(EncryptionUtils.decrypt(this.getSectionName()));
		}
		if (this.getForm() != null) {
			this.form.decryptObject();
		}
		if (this.getFields() != null) {
			for (Field field : this.fields) {
				field.decryptObject();
			}
		}
		if (this.getAttachments() != null) {
			for (Attachment attachment : this.attachments) {
				attachment.decryptObject();
			}
		}
	}

	/**
	 * A null or blank name throws before anything is saved; attachments are saved before the
	 * section, and fields and the form are not saved here.
	 */
	@Override
	public void saveOrUpdate() throws Exception {
		if (this.getSectionName() != null && this.getSectionName().trim().isEmpty() == false) {
			if (this.getAttachments() != null) {
				for (Attachment attachment : this.getAttachments()) {
					attachment.saveOrUpdate();
				}
			}
			HibernateUtil.saveOrUpdate(this);
		} else {
			throw new Exception("no section name specified");
		}
	}
}
