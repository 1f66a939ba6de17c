/*
 * Stand-in for the SBLIM CIM Client 1.x class of this name, which no registry here serves: a named
 * parameter of a CIM method call.
 */
package org.sblim.wbem.cim;

public class CIMArgument {

    private final String name;
    private final CIMValue value;

    public CIMArgument(String name, CIMValue value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public CIMValue getValue() {
        return value;
    }
}
