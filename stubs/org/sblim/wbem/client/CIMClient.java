/*
 * Stand-in for the SBLIM CIM Client 1.x class of this name, which no registry here serves: a small
 * CIM client that speaks CIM-XML over HTTP or HTTPS (DMTF DSP0200 and DSP0201), with only the
 * operations that the back end calls: EnumerateInstanceNames, and a method call on an instance with
 * string and string-array parameters. Each call is one HTTP POST with Basic authentication.
 */
package org.sblim.wbem.client;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CIMClient {

    private static final int STRING_ARRAY = 24;

    private final CIMNameSpace nameSpace;
    private final String authorization;
    private Locale locale = Locale.getDefault();
    private int messageId;

    public CIMClient(CIMNameSpace nameSpace, UserPrincipal principal, PasswordCredential credential) {
        this.nameSpace = nameSpace;
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (principal.userName + ":" + credential.password).getBytes(StandardCharsets.UTF_8));
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Enumeration enumerateInstanceNames(CIMObjectPath path) throws Exception {
        Element response = call("EnumerateInstanceNames", path.getNameSpace(),
                "<IMETHODCALL NAME=\"EnumerateInstanceNames\">" + localNameSpacePath(path.getNameSpace())
                + "<IPARAMVALUE NAME=\"ClassName\"><CLASSNAME NAME=\"" + escape(path.getObjectName())
                + "\"/></IPARAMVALUE></IMETHODCALL>");
        Vector<CIMObjectPath> names = new Vector<CIMObjectPath>();
        NodeList instanceNames = response.getElementsByTagName("INSTANCENAME");
        for (int i = 0; i < instanceNames.getLength(); i++) {
            Element instanceName = (Element) instanceNames.item(i);
            CIMObjectPath name = new CIMObjectPath(instanceName.getAttribute("CLASSNAME"), path.getNameSpace());
            NodeList keys = instanceName.getElementsByTagName("KEYBINDING");
            for (int k = 0; k < keys.getLength(); k++) {
                name.getKeys().put(((Element) keys.item(k)).getAttribute("NAME"), keys.item(k).getTextContent());
            }
            names.add(name);
        }
        return names.elements();
    }

    // Calls a method of an instance; adds the output parameters to outArgs, returns the return value
    public CIMValue invokeMethod(CIMObjectPath instance, String method, Vector inArgs, Vector outArgs) throws Exception {
        StringBuilder request = new StringBuilder("<METHODCALL NAME=\"" + escape(method) + "\"><LOCALINSTANCEPATH>"
                + localNameSpacePath(instance.getNameSpace()) + "<INSTANCENAME CLASSNAME=\""
                + escape(instance.getObjectName()) + "\">");
        StringBuilder objectHeader = new StringBuilder(instance.getObjectName());
        String separator = ".";
        for (Map.Entry<String, String> key : instance.getKeys().entrySet()) {
            // Every key is sent as a string key value, while the library's client also sends
            // numeric and boolean keys with their own value type.
            request.append("<KEYBINDING NAME=\"" + escape(key.getKey()) + "\"><KEYVALUE VALUETYPE=\"string\">"
                    + escape(key.getValue()) + "</KEYVALUE></KEYBINDING>");
            objectHeader.append(separator + key.getKey() + "=\"" + key.getValue() + "\"");
            separator = ",";
        }
        request.append("</INSTANCENAME></LOCALINSTANCEPATH>");
        for (Object inArg : inArgs) {
            CIMArgument argument = (CIMArgument) inArg;
            Object value = argument.getValue().getValue();
            // Every in parameter is sent with PARAMTYPE string, as one value or a string array,
            // whatever its CIMDataType; the library's client also encodes other CIM types such as
            // integers and booleans.
            request.append("<PARAMVALUE NAME=\"" + escape(argument.getName()) + "\" PARAMTYPE=\"string\">");
            if (value instanceof Object[]) {
                request.append("<VALUE.ARRAY>");
                for (Object element : (Object[]) value) {
                    request.append("<VALUE>" + escape(element.toString()) + "</VALUE>");
                }
                request.append("</VALUE.ARRAY>");
            } else {
                request.append("<VALUE>" + escape(value.toString()) + "</VALUE>");
            }
            request.append("</PARAMVALUE>");
        }
        request.append("</METHODCALL>");
        Element response = call(method, instance.getNameSpace() + ":" + objectHeader, request.toString());
        NodeList outParams = response.getElementsByTagName("PARAMVALUE");
        for (int i = 0; i < outParams.getLength(); i++) {
            Element outParam = (Element) outParams.item(i);
            outArgs.add(new CIMArgument(outParam.getAttribute("NAME"), readValue(outParam)));
        }
        NodeList returnValue = response.getElementsByTagName("RETURNVALUE");
        // Return and out values come back only as text or a Vector of text, with no type
        // conversion; the library's client turns them into Java objects of their CIM type, such as
        // numbers for integer types.
        return returnValue.getLength() == 0 ? null : readValue((Element) returnValue.item(0));
    }

    // Each call's connection is closed when it is answered: nothing is left open
    public void close() {
    }

    // Posts one operation; returns the CIM element of the answer, or throws with the server's message
    private Element call(String method, String object, String operation) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(nameSpace.getUrl() + "/cimom").openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/xml; charset=\"utf-8\"");
            connection.setRequestProperty("CIMOperation", "MethodCall");
            connection.setRequestProperty("CIMMethod", method);
            connection.setRequestProperty("CIMObject", URLEncoder.encode(object.replaceFirst("^/", ""), "UTF-8"));
            connection.setRequestProperty("Authorization", authorization);
            connection.setRequestProperty("Accept-Language", locale.getLanguage());
            OutputStream out = connection.getOutputStream();
            out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
                    + "<MESSAGE ID=\"" + (++messageId) + "\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ>" + operation
                    + "</SIMPLEREQ></MESSAGE></CIM>").getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("CIM server answered HTTP " + connection.getResponseCode() + " "
                        + connection.getResponseMessage());
            }
            Element cim = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(connection.getInputStream()).getDocumentElement();
            NodeList errors = cim.getElementsByTagName("ERROR");
            if (errors.getLength() > 0) {
                Element error = (Element) errors.item(0);
                throw new Exception("CIM error " + error.getAttribute("CODE") + ": " + error.getAttribute("DESCRIPTION"));
            }
            return cim;
        } finally {
            connection.disconnect();
        }
    }

    private static String localNameSpacePath(String path) {
        StringBuilder xml = new StringBuilder("<LOCALNAMESPACEPATH>");
        for (String name : path.split("/")) {
            if (name.length() > 0) {
                xml.append("<NAMESPACE NAME=\"" + escape(name) + "\"/>");
            }
        }
        return xml.append("</LOCALNAMESPACEPATH>").toString();
    }

    // A VALUE.ARRAY comes back as a Vector of its values' text, a VALUE as its text
    private static CIMValue readValue(Element parent) {
        NodeList values = parent.getElementsByTagName("VALUE");
        if (parent.getElementsByTagName("VALUE.ARRAY").getLength() == 0) {
            return new CIMValue(values.getLength() == 0 ? null : values.item(0).getTextContent(), null);
        }
        Vector<String> array = new Vector<String>();
        for (int i = 0; i < values.getLength(); i++) {
            array.add(values.item(i).getTextContent());
        }
        return new CIMValue(array, new CIMDataType(STRING_ARRAY));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
