/*
 * Stand-in for the SBLIM CIM Client 1.x class of this name, which no registry here serves: a CIM
 * value. An array value read from a server is a java.util.Vector, a scalar its text.
 */
package org.sblim.wbem.cim;

public class CIMValue {

    private final Object value;

    public CIMValue(Object value, CIMDataType type) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
