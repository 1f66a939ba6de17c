/*
 * Stand-in for the SBLIM CIM Client 1.x class of this name, which no registry here serves: the user
 * that a CIMClient logs in as.
 */
package org.sblim.wbem.client;

public class UserPrincipal {

    final String userName;

    public UserPrincipal(String userName) {
        this.userName = userName;
    }
}
