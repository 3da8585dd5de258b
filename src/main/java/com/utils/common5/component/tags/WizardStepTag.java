/*
 * Renders its body only when its stepIndex equals the index of the current step of the wizard
 * component found through the enclosing WizardTag. For that step it first sets nextStepUrl and
 * previousStepUrl page attributes to the wizard path with move=next and move=previous, so the body
 * can link to the neighbouring steps. The tag must be nested inside a WizardTag.
 */
package com.utils.common5.component.tags;

import com.utils.common5.component.WizardStep;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WizardStepTag extends SimpleTagSupport {

	private Log log=LogFactory.getLog(getClass());
	private int stepIndex;

	@Override
	public void doTag() throws IOException, JspException {
		super.doTag();
		WizardTag wizardTag=(WizardTag)findAncestorWithClass(this, WizardTag.class);
		WizardStep currentStep=wizardTag.findComponent().getStep();
		if (currentStep.getIndex()==stepIndex){
			getJspContext().setAttribute("nextStepUrl",wizardTag.getComponentPath()+"&move=next");
			getJspContext().setAttribute("previousStepUrl",wizardTag.getComponentPath()+"&move=previous");
			getJspBody().invoke(null);
		}
	}

	public int getStepIndex() {
		return stepIndex;
	}

	public void setStepIndex(int stepIndex) {
		this.stepIndex = stepIndex;
	}

}
