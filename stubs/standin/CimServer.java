/*
 * Stand-in for the storage system's management service, the CIM server on a management group's
 * coordinating manager, which can't be had here. It listens on loopback, port 5989, speaks the same
 * CIM-XML over HTTPS subset as the CIM client replacement, and serves the alarm records of a data
 * file (one record's XML a line) through LHN_AlertAndEventLog's GetRecords and GetNextRecords, a
 * few records a page. It requires HTTP Basic credentials, by default admin/admin. Its certificate
 * and key are those of the key store that javax.net.ssl.keyStore names.
 *
 * java -Djavax.net.ssl.keyStore=<key store> -Djavax.net.ssl.keyStorePassword=<password>
 *      -cp target/classes standin.CimServer <data file> [user password]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CimServer implements HttpHandler {

    private static final String LOG_CLASS = "LHN_AlertAndEventLog";
    private static final int PAGE_SIZE = 2;

    private final List<String> records;
    private final String authorization;
    // the next record of each open iteration, by its identifier
    private final Map<String, Integer> iterations = new HashMap<String, Integer>();
    private int lastIteration;

    private CimServer(List<String> records, String user, String password) {
        this.records = records;
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static HttpServer start(String dataFile, String user, String password) throws Exception {
        List<String> records = new ArrayList<String>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                records.add(line.trim());
            }
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 5989), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", new CimServer(records, user, password));
        server.start();
        System.out.println("Stand-in CIM server on " + server.getAddress() + ", " + records.size() + " records");
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args[0], args.length > 2 ? args[1] : "admin", args.length > 2 ? args[2] : "admin");
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            answer = "Unauthorized";
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cimom\"");
        } else {
            try {
                Element message = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(exchange.getRequestBody()).getElementsByTagName("MESSAGE").item(0);
                answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\""
                        + message.getAttribute("ID") + "\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP>" + respond(message)
                        + "</SIMPLERSP></MESSAGE></CIM>";
            } catch (Exception e) {
                status = 400;
                answer = "Not a CIM-XML request: " + e;
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/xml; charset=\"utf-8\"" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String respond(Element message) {
        // The namespace path in the request is never read, so any namespace is answered the same
        // way, whereas a CIM server answers a namespace it lacks with CIM_ERR_INVALID_NAMESPACE.
        NodeList intrinsic = message.getElementsByTagName("IMETHODCALL");
        if (intrinsic.getLength() > 0) {
            String method = ((Element) intrinsic.item(0)).getAttribute("NAME");
            String className = ((Element) message.getElementsByTagName("CLASSNAME").item(0)).getAttribute("NAME");
            System.out.println(method + " " + className);
            if (!method.equals("EnumerateInstanceNames")) {
                return "<IMETHODRESPONSE NAME=\"" + method + "\">" + error(7, "CIM_ERR_NOT_SUPPORTED") + "</IMETHODRESPONSE>";
            }
            return "<IMETHODRESPONSE NAME=\"" + method + "\"><IRETURNVALUE>" + (!className.equals(LOG_CLASS) ? ""
                    : "<INSTANCENAME CLASSNAME=\"" + LOG_CLASS + "\"><KEYBINDING NAME=\"Name\"><KEYVALUE VALUETYPE=\"string\">"
                    + "AlertAndEventLog</KEYVALUE></KEYBINDING></INSTANCENAME>") + "</IRETURNVALUE></IMETHODRESPONSE>";
        }
        String method = ((Element) message.getElementsByTagName("METHODCALL").item(0)).getAttribute("NAME");
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        NodeList paramValues = message.getElementsByTagName("PARAMVALUE");
        for (int i = 0; i < paramValues.getLength(); i++) {
            List<String> values = new ArrayList<String>();
            NodeList valueList = ((Element) paramValues.item(i)).getElementsByTagName("VALUE");
            for (int v = 0; v < valueList.getLength(); v++) {
                values.add(valueList.item(v).getTextContent());
            }
            params.put(((Element) paramValues.item(i)).getAttribute("NAME"), values);
        }
        System.out.println(method + " " + params.get("OptionArray"));
        String iteration;
        if (method.equals("GetRecords")) {
            iteration = String.valueOf(++lastIteration);
            iterations.put(iteration, 0);
        } else if (method.equals("GetNextRecords") && params.containsKey("IterationIdentifier")
                && iterations.containsKey(params.get("IterationIdentifier").get(0))) {
            iteration = params.get("IterationIdentifier").get(0);
        } else {
            return "<METHODRESPONSE NAME=\"" + method + "\">" + error(4, "CIM_ERR_INVALID_PARAMETER: no such method or iteration")
                    + "</METHODRESPONSE>";
        }
        int from = iterations.get(iteration);
        int to = Math.min(from + PAGE_SIZE, records.size());
        StringBuilder page = new StringBuilder();
        for (String record : records.subList(from, to)) {
            page.append("<VALUE>" + escape(record) + "</VALUE>");
        }
        boolean more = to < records.size();
        if (more) {
            iterations.put(iteration, to);
        } else {
            iterations.remove(iteration);
        }
        return "<METHODRESPONSE NAME=\"" + method + "\"><RETURNVALUE PARAMTYPE=\"uint32\"><VALUE>" + (more ? 1 : 0)
                + "</VALUE></RETURNVALUE><PARAMVALUE NAME=\"RecordArray\" PARAMTYPE=\"string\"><VALUE.ARRAY>" + page
                + "</VALUE.ARRAY></PARAMVALUE><PARAMVALUE NAME=\"IterationIdentifier\" PARAMTYPE=\"string\"><VALUE>"
                + iteration + "</VALUE></PARAMVALUE></METHODRESPONSE>";
    }

    private static String error(int code, String description) {
        return "<ERROR CODE=\"" + code + "\" DESCRIPTION=\"" + description + "\"/>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
