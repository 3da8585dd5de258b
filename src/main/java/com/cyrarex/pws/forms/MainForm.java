/*
 * Struts form carrying a single langId string, with no validation or reset of its own.
 */
package com.cyrarex.pws.forms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;

public class MainForm extends ActionForm {
	private static Log log = LogFactory.getLog(CreateOnlLimitForm.class);

	private String langId;

	public String getLangId() {
		return langId;
	}
	public void setLangId(String langID) {
		langId = langID;
	}


}
