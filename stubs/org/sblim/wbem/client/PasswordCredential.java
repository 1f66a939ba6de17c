/*
 * Stand-in for the SBLIM CIM Client 1.x class of this name, which no registry here serves: the
 * password that a CIMClient logs in with.
 */
package org.sblim.wbem.client;

public class PasswordCredential {

    final String password;

    public PasswordCredential(String password) {
        this.password = password;
    }
}
