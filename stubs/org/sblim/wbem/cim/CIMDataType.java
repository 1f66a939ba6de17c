/*
 * Stand-in for the SBLIM CIM Client 1.x class of this name, which no registry here serves: the
 * type of a CIM value. The back end sends only string arrays (24), and the CIM-XML that carries
 * them does not name the type.
 */
package org.sblim.wbem.cim;

public class CIMDataType {

    public CIMDataType(int type) {
    }
}
