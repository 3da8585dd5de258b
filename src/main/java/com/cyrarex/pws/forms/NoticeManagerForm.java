/*
 * Struts form carrying a list of fleet managers together with a separate manager count. Each is
 * set on its own, and nothing here keeps the count in step with the list.
 */
package com.cyrarex.pws.forms;

import com.cyrarex.pws.blogic.notice.FleetManager;

import java.util.List;

import org.apache.struts.action.ActionForm;

public class NoticeManagerForm extends ActionForm {

    /**
     * Defaults to 0 until setCountManagers is called.
     */
    private int countManagers;
    private List<FleetManager> fleetManagers;

    public int getCountManagers() {
        return countManagers;
    }

    public void setCountManagers(int countManagers) {
        this.countManagers = countManagers;
    }

    public List<FleetManager> getFleetManagers() {
        return fleetManagers;
    }

    public void setFleetManagers(List<FleetManager> fleetManagers) {
        this.fleetManagers = fleetManagers;
    }
}
