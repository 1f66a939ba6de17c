/*
 * The back end as the management console uses it: fetch the alarms of a management group from its
 * coordinating manager, then store a few events of the group and read them back.
 *
 * java -cp "target/classes:target/dependency/*" examples/BackEndExample.java <manager IP address>
 */
import com.hp.lhn.alarm.CIMCredentials;
import com.hp.lhn.alarm.GetAlarmsThread;
import com.hp.lhn.core.model.Alarm;
import com.hp.lhn.core.model.ManagementGroup;
import com.hp.lhn.core.model.Manager;
import com.hp.lhn.db.DatabaseManager;
import com.hp.lhn.db.model.Event;
import com.hp.lhn.db.reader.EventReader;
import com.hp.lhn.db.reader.EventReader.EventRequestInfo;
import com.hp.lhn.db.writer.EventWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackEndExample {

    public static void main(String[] args) throws Exception {
        // The manager's IP address must be the first argument; without it this line throws
        // ArrayIndexOutOfBoundsException.
        String ipAddress = args[0];
        CIMCredentials credentials = CIMCredentials.getCIMCredentials(ipAddress);
        // The group's list of storage node addresses holds only the manager's own address.
        ManagementGroup group = new ManagementGroup(new Manager(ipAddress), credentials.getUsername(),
                credentials.getPassword(), Collections.singletonList(ipAddress));
        GetAlarmsThread thread = new GetAlarmsThread(group, "GMT");
        thread.start();
        // Joining waits for the alarm fetch to end, so the group's alarms are read only after the
        // thread has stopped adding them.
        thread.join();
        // A failed fetch is only reported and the run goes on; the loop below then prints whatever
        // alarms were added before the failure.
        if (thread.getException() != null) {
            System.out.println(thread.getCIMOperationDescription() + " failed: " + thread.getException().getMessage());
        }
        for (Alarm alarm : group.getAlarms()) {
            System.out.println("alarm " + alarm.getEventID());
        }

        String groupName = "Example group";
        List<Event> events = new ArrayList<Event>();
        for (int i = 1; i <= 3; i++) {
            Event event = Event.newEvent(i);
            event.setManagementGroup(groupName);
            events.add(event);
        }
        EventWriter.requestInsertCollectionIntoDerby(events);
        EventRequestInfo request = new EventRequestInfo();
        request.setMgId(groupName);
        // The count and the page below both use this request, and the page is limited to two
        // records.
        request.setNumberOfRecords(2);
        System.out.println(EventReader.requestGetEventCountFromDerby(request) + " events stored; the first page:");
        for (Event event : EventReader.requestGetEventsStartingAtRecordFromDerby(request)) {
            System.out.println("event " + event.getEventID() + " of " + event.getManagementGroup());
        }
        // The database is closed once both reads are done, just before main returns.
        DatabaseManager.closeDatabase();
    }
}
