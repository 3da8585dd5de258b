/*
 * Event whose source is an AComponent, and getSource returns it already cast.
 */
package com.utils.common5.component;

import java.util.EventObject;

public class AEvent extends EventObject
{

	public AEvent(AComponent source)
	{
		super(source);
	}

	public AComponent getSource()
	{
		return (AComponent) super.getSource();
	}

}
