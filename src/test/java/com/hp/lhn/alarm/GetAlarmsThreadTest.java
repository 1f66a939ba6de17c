package com.hp.lhn.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.lhn.core.model.Alarm;
import com.hp.lhn.core.model.ManagementGroup;
import com.hp.lhn.core.model.Manager;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.CimServer;

public class GetAlarmsThreadTest {

    private static final String MANAGER = "127.0.0.1";

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CimServer.start("stubs/standin/alarms.txt", "admin", "admin");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void everyAlarmWithAnEventIdArrivesAcrossPages() throws Exception {
        ManagementGroup group = group(CIMCredentials.getCIMCredentials(MANAGER).getPassword());
        assertNull(run(group).getException());
        List<String> eventIds = new ArrayList<String>();
        for (Alarm alarm : group.getAlarms()) {
            eventIds.add(alarm.getEventID());
        }
        assertEquals(Arrays.asList("1001", "1002", "1004", "1005"), eventIds);
    }

    @Test
    public void aWrongPasswordLeavesTheExceptionAndNoAlarms() throws Exception {
        ManagementGroup group = group("wrong");
        assertNotNull(run(group).getException());
        assertTrue(group.getAlarms().isEmpty());
    }

    private static ManagementGroup group(String password) {
        return new ManagementGroup(new Manager(MANAGER), CIMCredentials.getCIMCredentials(MANAGER).getUsername(),
                password, Collections.singletonList(MANAGER));
    }

    private static GetAlarmsThread run(ManagementGroup group) throws Exception {
        GetAlarmsThread thread = new GetAlarmsThread(group, "GMT");
        thread.start();
        thread.join();
        return thread;
    }
}
