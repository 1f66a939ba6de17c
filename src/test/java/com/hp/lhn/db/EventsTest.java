/*
 * Tests the event store end to end on a Derby database in a temporary folder. EventWriter inserts
 * batches of Event objects, EventReader reads pages and counts for one management group, and
 * removal clears one group. Filter and sort clauses are built as SQL text by appending to
 * StringBuffers. They are then set on an EventRequestInfo together with the group, the start
 * record and the page size. The tests share one database, so each uses its own group names to keep
 * the counts apart. One test checks the Event model's mapping of fields to columns.
 */
package com.hp.lhn.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.lhn.db.model.Event;
import com.hp.lhn.db.model.Event.EventField;
import com.hp.lhn.db.reader.EventReader;
import com.hp.lhn.db.reader.EventReader.EventRequestInfo;
import com.hp.lhn.db.writer.EventWriter;
import com.hp.lhn.util.CmcCommFile;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventsTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void chooseLocation() {
        DatabaseManager.setDbLocation(folder.getRoot() + "/db");
    }

    @AfterClass
    public static void close() {
        DatabaseManager.closeDatabase();
    }

    @Test
    public void eventsOfAGroupAreStoredReadCountedAndRemoved() {
        // The group name and the message contain single and double quotes, so storing, filtering
        // and reading them back must all keep the quotes intact.
        Event quoted = event("Bob's group", 4, "Disk", 200);
        quoted.setStandardMessage("Disk 'A1' \"B2\" failed");
        EventWriter.requestInsertCollectionIntoDerby(Arrays.asList(event("Bob's group", 1, "Disk", 100),
                event("Bob's group", 2, "Disk", 300), event("Bob's group", 3, "Fan", 250), quoted,
                event("other group", 5, "Disk", 400)));

        StringBuffer filter = new StringBuffer();
        EventReader.appendFilterClause(filter, EventField.COMPONENT, "Disk");
        StringBuffer order = new StringBuffer();
        EventReader.appendSortColumn(order, EventField.TIME_MILLIS, false);
        EventRequestInfo request = request("Bob's group", filter.toString());
        request.setOrderBy(order.toString());
        // Bob's group has Disk events at times 100 (ID 1), 300 (ID 2) and 200 (ID 4). Newest first
        // they are IDs 2, 4 and 1, so start record 1 with one record gives ID 4, which shows that
        // records count from 0.
        request.setStartAtRecord(1);
        request.setNumberOfRecords(1);
        List<Event> page = EventReader.requestGetEventsStartingAtRecordFromDerby(request);
        assertEquals(1, page.size());
        assertEquals("4", page.get(0).getEventID());
        assertEquals("Disk 'A1' \"B2\" failed", page.get(0).getStandardMessage());
        // The row's own id is expected to be filled in on read and to be positive, separate from
        // the event ID.
        assertTrue(page.get(0).getId() > 0);
        // The count ignores the start and page size and counts all three Disk events of the group.
        assertEquals(3, EventReader.requestGetEventCountFromDerby(request));

        EventWriter.requestRemoveEventsWithMgFromDerby("Bob's group");
        assertEquals(0, EventReader.requestGetEventCountFromDerby(request("Bob's group", null)));
        // Removal is by group only, so the other group's single event stays.
        assertEquals(1, EventReader.requestGetEventCountFromDerby(request("other group", null)));
    }

    @Test
    public void aFailingBatchIsRolledBackWholeAndLogged() {
        Event tooLong = event("failing group", 7, "Disk", 100);
        // The tag is 1025 characters long, meant to make this second insert of the batch fail.
        tooLong.setTag(new String(new char[1025]).replace('\0', 'x'));
        // This keeps the log's length before the insert, so growth shows that the failure was
        // logged.
        long logged = new File(CmcCommFile.LOG_FILE).length();
        EventWriter.requestInsertCollectionIntoDerby(Arrays.asList(event("failing group", 6, "Disk", 100), tooLong));
        // Neither event remains, so the good first insert is undone together with the failing one.
        assertEquals(0, EventReader.requestGetEventsStartingAtRecordFromDerby(request("failing group", null)).size());
        assertTrue(new File(CmcCommFile.LOG_FILE).length() > logged);
    }

    @Test
    public void theEventModelMapsEveryFieldToAColumnAndKeepsLowerCasedCopies() {
        Event event = Event.newEvent(42);
        assertEquals("42", event.getVerboseMessage());
        assertEquals("42S", event.getMessageType());
        // Every EventField constant must map to a column, so a new constant without one fails
        // here.
        for (EventField field : EventField.values()) {
            assertNotNull(field.toString(), Event.getDbColumnNameForFieldName(field));
        }
        assertEquals("eventid", Event.getDbColumnNameForFieldName(EventField.EVENT_ID));
        assertNull(Event.getDbColumnNameForFieldName(null));
        event.setHostname("Node-A");
        // The ignore-case getter returns a lower-cased copy of the hostname.
        assertEquals("node-a", event.getHostnameIgnoreCase());
    }

    @Test
    public void filterAndSortClauses() {
        StringBuffer filter = new StringBuffer();
        EventReader.appendFilterClause(filter, EventField.COMPONENT, "Disk", "Fan's");
        EventReader.appendFilterClause(filter, EventField.SEVERITY_LEVEL, 3);
        EventReader.appendFilterClause(filter, EventField.TAG, (Object) null);
        EventReader.appendFilterClause(filter, EventField.CLUSTER, (Object[]) null);
        // Values of one field are joined with or inside parentheses, and each later clause is
        // joined with and. A null value becomes is null, a null array adds nothing, and Fan's has
        // its quote doubled as SQL requires.
        assertEquals("(component='Disk' or component='Fan''s') and severitylevel=3 and tag is null", filter.toString());

        StringBuffer order = new StringBuffer();
        EventReader.appendSortColumn(order, EventField.SEVERITY_LEVEL, false);
        EventReader.appendSortColumn(order, EventField.TIME_MILLIS, true);
        // Sort columns are joined by a comma with no space: false gives desc and true gives asc.
        assertEquals("severitylevel desc,timemillis asc", order.toString());

        try {
            // Each helper is expected to throw IllegalArgumentException for a null buffer or a
            // null field.
            EventReader.appendFilterClause(null, EventField.TAG, "x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            EventReader.appendFilterClause(filter, null, "x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            EventReader.appendSortColumn(null, EventField.TAG, true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            EventReader.appendSortColumn(order, null, true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    private static Event event(String group, long id, String component, long timeMillis) {
        // The numeric id becomes the event ID text, as the "4" read back above shows.
        Event event = Event.newEvent(id);
        event.setManagementGroup(group);
        event.setComponent(component);
        event.setTimeMillis(timeMillis);
        return event;
    }

    private static EventRequestInfo request(String group, String filter) {
        EventRequestInfo request = new EventRequestInfo();
        request.setMgId(group);
        // A null filter selects every event of the group.
        request.setFilter(filter);
        return request;
    }
}
