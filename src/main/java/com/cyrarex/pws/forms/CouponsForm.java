/*
 * Carries four Boolean flags and a per-page row count as plain properties, with no validation or
 * reset logic.
 */
package com.cyrarex.pws.forms;

import org.apache.struts.action.ActionForm;

public class CouponsForm extends ActionForm {

	/**
	 * Boolean objects, so each flag stays null until set, while the int count starts at 0.
	 */
	private Boolean inWork;
	private Boolean locked;
	private Boolean used;
	private Boolean expired;
	private int numRowsOnPage;
	

	public int getNumRowsOnPage() {
		return numRowsOnPage;
	}

	public void setNumRowsOnPage(int numRowsOnPage) {
		this.numRowsOnPage = numRowsOnPage;
	}

	public Boolean getExpired() {
		return expired;
	}

	public void setExpired(Boolean expired) {
		this.expired = expired;
	}

	public Boolean getInWork() {
		return inWork;
	}

	public void setInWork(Boolean inWork) {
		this.inWork = inWork;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public Boolean getUsed() {
		return used;
	}

	public void setUsed(Boolean used) {
		this.used = used;
	}

}
