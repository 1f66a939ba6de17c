/*
 * Stand-in for the SBLIM CIM Client 1.x class of this name, which no registry here serves: where a
 * CIM server listens (its URL) and the namespace in it.
 */
package org.sblim.wbem.cim;

public class CIMNameSpace {

    private final String url;
    private final String nameSpace;

    public CIMNameSpace(String url, String nameSpace) {
        this.url = url;
        this.nameSpace = nameSpace;
    }

    public String getUrl() {
        return url;
    }

    public String getNameSpace() {
        return nameSpace;
    }
}
