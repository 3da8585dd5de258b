/*
 * Holds the accounts offered for choice and the user's selection as one string; with no reset or
 * validation of its own, both values stay exactly as set by the action or by request population.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.blogic.PWSAccount;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Форма выбора сервисов, которые будут показываться в иерархии ДЗС
 */

public class SelectServicesForm  extends ActionForm {

	private ArrayList<PWSAccount> services;

	private String selectedServices;
	
    public String getSelectedServices() {
		return selectedServices;
	}

	public void setSelectedServices(String selectedServices) {
		this.selectedServices = selectedServices;
	}

	public ArrayList<PWSAccount> getServices() {
		return services;
	}

	public void setServices(ArrayList<PWSAccount> services) {
		this.services = services;
	}


}
