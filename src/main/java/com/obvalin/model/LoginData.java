/*
 * Wraps the list of fleet settings; the setter stores the given list reference itself.
 */
package com.obvalin.model;

import java.util.ArrayList;

public class LoginData {
    private ArrayList<FleetInfo> fleet_info;

    public ArrayList<FleetInfo> getFleetInfo() {
        return fleet_info;
    }

    public void setFleetInfo(ArrayList<FleetInfo> fleetInfo) {
        this.fleet_info = fleetInfo;
    }
}
