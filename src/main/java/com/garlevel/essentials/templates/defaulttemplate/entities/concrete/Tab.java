/*
 * Represents a named tab that groups forms and attachments under a business use case.
 * encryptObject and decryptObject rewrite the tab name in place and pass the call on to the
 * business use case, each form and each attachment. Unlike Form and Section, the collections start
 * as null, so the null checks matter until setters fill them.
 */
package com.garlevel.essentials.templates.defaulttemplate.entities.concrete;

import com.garlevel.essentials.templates.entities.concrete.TemplateableResource;
import com.garlevel.mcap.core.external.utils.EncryptionUtils;
import com.garlevel.mcap.core.external.utils.GenericUtils;

import java.util.Set;

public class Tab extends TemplateableResource
{
    private String tabName;
    /**
     * Left null until set; the encrypt and decrypt loops skip a null set.
     */
    private Set<Form> forms;
    private Set<Attachment> attachments;
    private BusinessUseCase businessUseCase;

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }

    public void setBusinessUseCase(BusinessUseCase businessUseCase) {
        this.businessUseCase = businessUseCase;
    }

    public BusinessUseCase getBusinessUseCase() {
        return businessUseCase;
    }

    public void setForms(Set<Form> forms) {
        this.forms = forms;
    }

    public Set<Form> getForms() {
        return forms;
    }

    public void setAttachments(Set<Attachment> attachments) {
        this.attachments = attachments;
    }

    public Set<Attachment> getAttachments() {
        return attachments;
    }

	/**
	 * Key lookup first, then the name, business use case, forms and attachments are encrypted in
	 * that order; decryptObject below walks the same parts with decrypt.
	 */
	@Override
	public void encryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		if (this.getTabName() != null) {
			this.tabName = new String(EncryptionUtils.encrypt(this.getTabName()));
		}
		if (this.getBusinessUseCase() != null) {
			this.businessUseCase.encryptObject();
		}
		if (this.getForms() != null) {
			for (Form form : this.forms) {
				form.encryptObject();
			}
		}
		if (this.getAttachments() != null) {
			for (Attachment attachment : this.attachments) {
				attachment.encryptObject();
			}
		}
	}

	@Override
	public void decryptObject() throws Exception {
		GenericUtils.getEncryptionKey();
		if (this.getTabName() != null) {
			this.tabName = new String(EncryptionUtils.decrypt(this.getTabName()));
		}
		if (this.getBusinessUseCase() != null) {
			this.businessUseCase.decryptObject();
		}
		if (this.getForms() != null) {
			for (Form form : this.forms) {
				form.decryptObject();
			}
		}
		if (this.getAttachments() != null) {
			for (Attachment attachment : this.attachments) {
				attachment.decryptObject();
			}
		}
	}

}
