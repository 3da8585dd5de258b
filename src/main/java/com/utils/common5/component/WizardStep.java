/*
 * Ordered wizard steps numbered one to five. getNext and getPrevious move by index and stop at the
 * ends instead of wrapping.
 */
package com.utils.common5.component;

public enum WizardStep
{
	ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);
	
	private int index;
	
	private WizardStep(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}
	
	public static WizardStep getFirst()
	{
		return ONE;
	}

	public static WizardStep getLast()
	{
		return FIVE;
	}
	
	public WizardStep getNext()
	{
		if ( this != getLast() )
		{
			return getByIndex( index + 1 );
		}
		return this;
	}
	
	public WizardStep getPrevious()
	{
		if ( this != getFirst() )
		{
			return getByIndex( index - 1 );
		}
		return this;
	}
	
	/**
	 * Matches on the index field, not on the ordinal.
	 */
	private static WizardStep getByIndex(int index)
	{
		WizardStep[] wizardSteps = WizardStep.values();
		for (WizardStep wizardStep : wizardSteps)
		{
			if (wizardStep.getIndex() == index)
			{
				return wizardStep;
			}
		}
		// Not reached from getNext or getPrevious, since both stay within 1 to 5.
		throw new IllegalArgumentException("" + index);
	}
}
