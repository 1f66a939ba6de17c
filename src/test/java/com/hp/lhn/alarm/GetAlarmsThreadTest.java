/*
 * Runs GetAlarmsThread against a local CimServer that serves the records of
 * stubs/standin/alarms.txt over HTTPS on loopback port 5989, then checks what the thread leaves on
 * the ManagementGroup. The key pair is made before the server starts. Each test starts the thread,
 * joins it, and then reads its exception and the group's alarms.
 */
package com.hp.lhn.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.lhn.core.model.Alarm;
import com.hp.lhn.core.model.ManagementGroup;
import com.hp.lhn.core.model.Manager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.CimServer;

public class GetAlarmsThreadTest {

    private static final String MANAGER = "127.0.0.1";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static HttpServer server;

    // the stand-in server's key is the client's one trusted certificate; the password is a setting
    @BeforeClass
    public static void startServer() throws Exception {
        String keyStore = new File(folder.getRoot(), "cim.p12").getPath();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg",
                "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", keyStore, "-storepass",
                "changeit").inheritIO().start().waitFor());
        // These properties must be set before anything in the JVM first calls
        // SSLContext.getDefault(), which reads them once and keeps the result; CimServer.start
        // makes that first call.
        for (String store : new String[] {"keyStore", "trustStore"}) {
            System.setProperty("javax.net.ssl." + store, keyStore);
            System.setProperty("javax.net.ssl." + store + "Password", "changeit");
        }
        System.setProperty("cim.password", "secret");
        // The server's port is fixed at 5989, the port CIMConnection dials, so that port must be
        // free while this class runs.
        server = CimServer.start("stubs/standin/alarms.txt", "admin", "secret");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void everyAlarmWithAnEventIdArrivesAcrossPages() throws Exception {
        // The thread is expected to succeed only if CIMCredentials gives the password the server
        // was started with.
        ManagementGroup group = group(CIMCredentials.getCIMCredentials(MANAGER).getPassword());
        assertNull(run(group).getException());
        List<String> eventIds = new ArrayList<String>();
        for (Alarm alarm : group.getAlarms()) {
            eventIds.add(alarm.getEventID());
        }
        // The comparison is ordered, so the alarms must be added in the order the records come in,
        // across all the pages.
        assertEquals(Arrays.asList("1001", "1002", "1004", "1005"), eventIds);
    }

    @Test
    public void aWrongPasswordLeavesTheExceptionAndNoAlarms() throws Exception {
        ManagementGroup group = group("wrong");
        // A wrong password is expected to surface through getException after join, with nothing
        // added to the group.
        assertNotNull(run(group).getException());
        assertTrue(group.getAlarms().isEmpty());
    }

    /**
     * The manager's address also serves as the group's one storage node address.
     */
    private static ManagementGroup group(String password) {
        return new ManagementGroup(new Manager(MANAGER), CIMCredentials.getCIMCredentials(MANAGER).getUsername(),
                password, Collections.singletonList(MANAGER));
    }

    private static GetAlarmsThread run(ManagementGroup group) throws Exception {
        // join ends the run before the asserts and makes the thread's writes to the group visible
        // here.
        GetAlarmsThread thread = new GetAlarmsThread(group, "GMT");
        thread.start();
        thread.join();
        return thread;
    }
}
