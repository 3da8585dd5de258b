/*
 * Wizard container tag that gives the component id the default "_wizard" when none is set and then
 * renders its body, and whose findComponent narrows the looked-up component to AWizard for nested
 * step tags.
 */
package com.utils.common5.component.tags;

import com.utils.common5.component.AWizard;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class WizardTag extends ComponentTag{

	@Override
	public void doTag() throws IOException, JspException {
		if (getId()==null){
			setId("_wizard");
		}
		getJspBody().invoke(null);
	}

	@Override
	protected AWizard findComponent(){
		return (AWizard)super.findComponent();
	}
	
}
