package com.hp.lhn.db;

import com.hp.lhn.db.model.Event;
import com.hp.lhn.util.CmcCommFile;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.derby.jdbc.EmbeddedDataSource;

/**
 * Static manager for an embedded Derby events database. The database is created on first use and
 * the EVENT table is always recreated, so events never survive a restart.
 */
public class DatabaseManager {

    public static String dbLocation = "/tmp/database";
    public static String logFile = "/tmp/derby.log";
    private static String LOG_FILE_LOCATION_PROPERTY = "derby.stream.error.file";
    
    public static void setDbLocation(String location){
        if(location == null){
            throw new IllegalArgumentException("The events database location cannot be null");
        }
        // "//" becomes "/". The location is read only during the first initialization, so setting
        // it later has no effect on the open database.
        DatabaseManager.dbLocation = location.replace("//", "/");
    }
    
    public static void setLogFileLocation(String location){
        if(location == null){
            throw new IllegalArgumentException("The log file location cannot be null");
        }
        // Applied only if set before the first getConnection, since derby.stream.error.file is set
        // once during initialization.
        DatabaseManager.logFile = location.replace("//", "/");
    }
    

    private static boolean hasBeenInitialized = false;
    private static EmbeddedDataSource ds = new EmbeddedDataSource();

    // Connection of the transaction currently open on this thread, if any
    private static ThreadLocal<Connection> tranConnection = new ThreadLocal<Connection>();
    
    public static Connection getConnection() throws SQLException {
        checkDbIsInitialzed();

        Connection conn;
        // Inside a transaction every caller on this thread gets the same connection, so their work
        // shares one commit or rollback.
        if (tranConnection.get() != null) {
            conn = tranConnection.get();
        } else {
            conn = ds.getConnection();
        }
        // Autocommit is always off, so work done outside a transaction is lost unless the caller
        // commits it.
        conn.setAutoCommit(false);
        return conn;
    }

    /**
     * Synchronized so only one thread creates the table. Because the flag is set first, a failing
     * create script is not retried on later calls.
     */
    private static synchronized void checkDbIsInitialzed() throws SQLException {
        if (!hasBeenInitialized) {
            // set this to true before running the create script 
            hasBeenInitialized = true;
            
            System.setProperty(LOG_FILE_LOCATION_PROPERTY, logFile);
            // try to get the database
            ds.setDatabaseName(dbLocation);
            ds.setCreateDatabase("create");
            Connection conn = ds.getConnection();

            // check if create script has been run
            ResultSet rs = conn.getMetaData().getTables(null, "APP", "EVENT", null);
            // Looks for table EVENT in schema APP.
            if (!rs.next()) {
                // doesnt exist, run create script
                createEventTable(conn);
            }
            else {
                // it exists, drop it and recreate it
                dropEventTable(conn);
                createEventTable(conn);
            }
            

        }
    }

    private static void dropEventTable(Connection conn) throws SQLException {
            PreparedStatement ps = null;
            try {
                ps = conn.prepareStatement("drop table event");
                ps.executeUpdate();
            }
            finally {
                if (ps != null) {
                    ps.close();
                }
            }
    }
    
    private static void createEventTable(Connection conn) throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(Event.CREATE_EVENT_TBL);
            ps.executeUpdate();
        }
        finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    public static void releaseConnection(Connection conn) throws SQLException {
        // Inside a transaction the connection is left open, because other calls on this thread
        // still use it.
        if (tranConnection.get() == null) {
            conn.close();
        }
    }

    public static void closeDatabase() {
        closeDatabase(true);
    }

    public static void closeDatabase(boolean shutdown) {
        try {
            // close the pooled connection first
            if (ds != null) {

                ds.getConnection().close();
            }
            // then if there is a shutdown, shutdown the database
            if (shutdown) {
                // Derby reports a successful system shutdown by throwing an SQLException, which is
                // logged below.
                DriverManager.getConnection("jdbc:derby:;shutdown=true");
            }
        } catch (SQLException e) {
            CmcCommFile.get().writeThrowable(e);
        }
        // Runs even if closing failed, so the database files are removed on every close.
        cleanupDatabase();
    }

    public static void cleanupDatabase() {
        try {
            // delete all the database files
            deleteDir(new File(dbLocation));
        } catch (SecurityException e) {
            CmcCommFile.get().writeThrowable(e);
        }
    }

    // Deletes all files and sub directories under dir.
    // Returns true if all deletions were successful.
    // If a deletion fails, the method stops attempting to delete and returns false.
    public static boolean deleteDir(File dir) {
        // For a plain file the loop is skipped and only the file is deleted; a path that does not
        // exist returns false.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    } 


    // Users of DatabaseManager should use the following methods for handling transactions!

    public static synchronized void beginTransaction() throws Exception {
        // Transactions do not nest: a second begin on the same thread throws.
        if (tranConnection.get() != null) {
            throw new Exception("This thread is already in a transaction");
        }

        // Get a connection from the datasource, set autocommit to false
        Connection conn = DatabaseManager.getConnection();
        conn.setAutoCommit(false);

        tranConnection.set(conn);
    }

    public static void commitTransaction() throws Exception {
        if (tranConnection.get() == null) {
            throw new Exception("Can't commit: this thread isn't currently in a transaction");
        }

        // Commit the current connection, set to null for this thread
        tranConnection.get().commit();
        // Clearing the thread-local ends the transaction, so a new one can begin on this thread.
        tranConnection.set(null);	
    }

    public static void rollbackTransaction() throws Exception {
        if (tranConnection.get() == null) {
            throw new Exception("Can't rollback: this thread isn't currently in a transaction");
        }

        // Rollback the current connection, set to null for this thread
        tranConnection.get().rollback();
        tranConnection.set(null);	
    }

    public static void main(String[] args) {
        try {
            if (args != null && args.length > 0) {
                setDbLocation(args[0]);
            }
            // Opening a connection creates the database and table, and closeDatabase then shuts it
            // down and deletes it. This only checks that a database can be created at the given
            // location.
            DatabaseManager.getConnection();
            DatabaseManager.closeDatabase();
            System.out.println("SUCEESS");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        System.exit(0);
        
    }
    
}
