package com.hp.lhn.core.model;

/**
 * A management server of a management group.
 */
public class Manager {

    private final String ipAddress;

    public Manager(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
