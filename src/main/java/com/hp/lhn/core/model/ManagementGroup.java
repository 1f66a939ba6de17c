package com.hp.lhn.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A management group: its coordinating manager, the credentials to reach it, the IP addresses of
 * its storage nodes, and the alarms gathered from it.
 */
public class ManagementGroup {

    private final Manager coordinatingManager;
    private final String userName;
    private final String password;
    private final List<String> nsmIpAddresses;
    private final List<Alarm> alarms = new ArrayList<Alarm>();

    public ManagementGroup(Manager coordinatingManager, String userName, String password, List<String> nsmIpAddresses) {
        this.coordinatingManager = coordinatingManager;
        this.userName = userName;
        this.password = password;
        this.nsmIpAddresses = nsmIpAddresses;
    }

    public Manager getCoordinatingManager() {
        return coordinatingManager;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public List<String> getNsmIpAddresses() {
        return nsmIpAddresses;
    }

    public synchronized void addAlarm(Alarm alarm) {
        alarms.add(alarm);
    }

    public synchronized List<Alarm> getAlarms() {
        return new ArrayList<Alarm>(alarms);
    }
}
