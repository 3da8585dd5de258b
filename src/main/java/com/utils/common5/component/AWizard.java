/*
 * Wizard component that tracks the current step of the five-step sequence and holds one user
 * object under a default key. On a postback the move parameter steps forward or back, and any
 * request that is not a postback resets to the first step. processRequestAfter does nothing.
 */
package com.utils.common5.component;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AWizard extends AComponent
{
	public static final String WIZARD_COMPONENT_NAME = "_wizard";
	private static final String DEFAULT_UO_ID = "_DEFAULT"; // user object id
	private WizardStep step = WizardStep.getFirst();
	/**
	 * Only the default key is used, so setUserObject replaces the previous object.
	 */
	private Map<String, Object> userObjects = new HashMap<String, Object>();
	
	public AWizard()
	{
		this( WIZARD_COMPONENT_NAME );
	}
	
	public AWizard(String id)
	{
		super(id);
	}

	@Override
	public void processRequestBefore(HttpServletRequest req, boolean isPostBack)
	{
		String move = req.getParameter("move");
		log.debug("move=" + move);
		
		// Moves other than next and previous are ignored, and so is any move on a request that is
		// not a postback.
		if ( move != null && isPostBack )
		{
			if (move.equals("next"))
			{
				step = step.getNext();
			}
			else if (move.equals("previous"))
			{
				step = step.getPrevious();
			}
		}
		// Runs after the move check, so a fresh request always starts at step ONE.
		if (!isPostBack)
		{
			step = WizardStep.getFirst();
		}
	}

	@Override
	public void processRequestAfter(HttpServletRequest req, boolean isPostBack)
	{
	}

	public WizardStep getStep()
	{
		return step;
	}

	public void setStep(WizardStep step)
	{
		this.step = step;
	}
	
	public void setUserObject(Object object)
	{
		userObjects.put(DEFAULT_UO_ID, object);
	}
	
	public Object getUserObject()
	{
		return userObjects.get(DEFAULT_UO_ID);
	}
	
}
