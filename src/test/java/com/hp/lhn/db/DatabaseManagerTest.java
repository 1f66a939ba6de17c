/*
 * Checks the static DatabaseManager against an embedded Derby database in a temporary folder.
 * leaveAnOldDatabase builds a database whose event table holds one row and shuts Derby down. Only
 * then does it point DatabaseManager at that database and at a log file, so the tests see how
 * DatabaseManager treats a table that already exists. All tests share that database and
 * DatabaseManager's static state, and closeDatabase runs once after them.
 */
package com.hp.lhn.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseManagerTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void leaveAnOldDatabase() throws Exception {
        // a database of an earlier run, with an event in its table; Derby is then shut down
        String location = folder.getRoot() + "/db";
        // Derby reads this property when it boots, so this setup's log goes to the temporary
        // folder and not to the working directory.
        System.setProperty("derby.stream.error.file", folder.getRoot() + "/old-derby.log");
        // create=true makes the database directory when it is absent.
        Connection conn = DriverManager.getConnection("jdbc:derby:" + location + ";create=true");
        conn.createStatement().execute("create table event (eventid varchar(1024))");
        conn.createStatement().execute("insert into event values ('old')");
        conn.close();
        try {
            // A full Derby shutdown that succeeds is reported as an SQLException, so reaching the
            // empty catch is the normal path.
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException shutdown) {
        }
        // Derby is down at this point, so its next boot, through DatabaseManager, can use the log
        // location chosen here.
        DatabaseManager.setDbLocation(location);
        DatabaseManager.setLogFileLocation(folder.getRoot() + "/derby.log");
    }

    @AfterClass
    public static void close() {
        DatabaseManager.closeDatabase();
    }

    @Test
    public void theCommandLineCreatesTheDatabaseAndDeletesItAgain() throws Exception {
        File location = new File(folder.getRoot(), "command-line");
        // Runs DatabaseManager's main in a separate JVM, with the same class path and the location
        // as its only argument.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), DatabaseManager.class.getName(), location.getPath())
                .redirectErrorStream(true).start();
        // The \A delimiter makes next() return the whole output as one token. Reading it before
        // waitFor keeps a full pipe from blocking the child process.
        String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
        assertEquals(0, process.waitFor());
        // The output is the assert message, so a failure shows what the program printed.
        assertTrue(output, output.contains("SUCEESS"));
        // The folder must be gone when the process ends, so main both creates the database and
        // deletes it.
        assertFalse(location.exists());
    }

    @Test
    public void anExistingEventTableIsCreatedAnewWhereAndWithTheLogChosen() throws Exception {
        // The row from the earlier run is gone, so the existing event table is expected to be
        // dropped and made again.
        assertEquals(0, count("old"));
        assertTrue(new File(folder.getRoot(), "db").isDirectory());
        assertTrue(new File(folder.getRoot(), "derby.log").exists());
    }

    @Test
    public void aNullLocationIsRefused() {
        try {
            DatabaseManager.setDbLocation(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            DatabaseManager.setLogFileLocation(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aTransactionCommitsOrRollsBackAndDoesNotNest() throws Exception {
        // With no transaction begun, both commit and rollback are expected to throw.
        try {
            DatabaseManager.commitTransaction();
            fail();
        } catch (Exception expected) {
        }
        try {
            DatabaseManager.rollbackTransaction();
            fail();
        } catch (Exception expected) {
        }
        DatabaseManager.beginTransaction();
        try {
            // A second begin while a transaction is open must throw, because transactions do not
            // nest.
            DatabaseManager.beginTransaction();
            fail();
        } catch (Exception expected) {
        }
        Connection conn = DatabaseManager.getConnection();
        conn.createStatement().execute("insert into event (eventid) values ('rolled back')");
        DatabaseManager.releaseConnection(conn);
        // Inside a transaction, release leaves the connection open, because it still carries the
        // insert that has not been committed.
        assertFalse(conn.isClosed());
        // Rolling back undoes the insert made on the connection handed out inside the transaction.
        DatabaseManager.rollbackTransaction();

        DatabaseManager.beginTransaction();
        DatabaseManager.getConnection().createStatement().execute("insert into event (eventid) values ('committed')");
        // The commit is expected to keep this insert even though its connection was never
        // released.
        DatabaseManager.commitTransaction();

        assertEquals(0, count("rolled back"));
        assertEquals(1, count("committed"));
    }

    // Counts the events of an ID on a connection of its own, which is released closed
    private static int count(String eventId) throws Exception {
        Connection conn = DatabaseManager.getConnection();
        ResultSet rs = conn.createStatement().executeQuery("select count(*) from event where eventid = '" + eventId + "'");
        rs.next();
        int count = rs.getInt(1);
        // Derby refuses commit while autocommit is on, so connections from getConnection are
        // expected to have autocommit off.
        conn.commit();
        DatabaseManager.releaseConnection(conn);
        // Outside a transaction, release is expected to close the connection, unlike a release
        // inside one.
        assertTrue(conn.isClosed());
        return count;
    }
}
