/*
 * Stand-in for the SBLIM CIM Client 1.x class of this name, which no registry here serves: a class
 * in a namespace or, with key bindings, an instance name.
 */
package org.sblim.wbem.cim;

import java.util.LinkedHashMap;
import java.util.Map;

public class CIMObjectPath {

    private final String objectName;
    private final String nameSpace;
    private final Map<String, String> keys = new LinkedHashMap<String, String>();

    public CIMObjectPath(String objectName, String nameSpace) {
        this.objectName = objectName;
        this.nameSpace = nameSpace;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public Map<String, String> getKeys() {
        return keys;
    }
}
