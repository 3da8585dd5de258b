/*
 * Handles one concern of a component request in a before phase and an after phase.
 */
package com.utils.common5.component;

import javax.servlet.http.HttpServletRequest;

public interface RequestProcessor
{
	void processRequestBefore(HttpServletRequest req, boolean isPostback);
	
	void processRequestAfter(HttpServletRequest req, boolean isPostback);
}
