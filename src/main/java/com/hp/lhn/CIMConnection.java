/*
 * Builds a CIM client for one management server, from its IP address, HTTPS port 5989 and the
 * root/cimv2 namespace, logging in with the given user name and password; getCIMClient hands that
 * one client out.
 */
package com.hp.lhn;

import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.client.CIMClient;
import org.sblim.wbem.client.PasswordCredential;
import org.sblim.wbem.client.UserPrincipal;

/**
 * A CIM connection to a management server, over CIM-XML on HTTPS.
 */
public class CIMConnection {

    private static final int CIM_HTTPS_PORT = 5989;
    private static final String NAMESPACE = "/root/cimv2";

    private final CIMClient client;

    public CIMConnection(String ipAddress, String userName, String password) {
        client = new CIMClient(new CIMNameSpace("https://" + ipAddress + ":" + CIM_HTTPS_PORT, NAMESPACE),
                new UserPrincipal(userName), new PasswordCredential(password));
    }

    public CIMClient getCIMClient() {
        return client;
    }
}
