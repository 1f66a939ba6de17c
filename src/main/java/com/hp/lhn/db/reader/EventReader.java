package com.hp.lhn.db.reader;

import com.hp.lhn.db.DatabaseManager;
import com.hp.lhn.db.model.Event;
import com.hp.lhn.util.CmcCommFile;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;

public class EventReader {
	
	/**
	 * Create an event object from a result set returned by a database query.
	 *  
	 * @param rs The result set, must not be null.
	 * @return the new event.
	 * @throws SQLException
	 */
	public static Event createEventFromDb(ResultSet rs) throws SQLException{

		//
		// check for null and throw illegal arg exception
		//
		if (rs==null){
			throw new IllegalArgumentException("The ResultSet cannot be null");
		}
		
		// The reflective failures below are wrapped as SQLException. An IllegalArgumentException
		// from a setter is not caught here and reaches the caller unchanged.
		try {
			
			//
			// get a generic object type to store the column data in
			//
			Object tempObject = null;
	
			//
			// the name of the current column
			//
			String currentColumnName = null;
			
			//
			// Get the meta data for the result
			//
			ResultSetMetaData resultSetMetaData = rs.getMetaData();
	
			//
			// create a new event
			//
			Event tempBean = new Event();
			
			//
			// get a list of the properties that have a column annotation
			// this will be used later to check the result set column name against
			//
			List<PropertyDescriptor> propertiesWithColumns = getPropertyListForDatabaseColumns(tempBean.getClass());
			
			//
			// loop over the columns
			//
			for (int columnCount=1; columnCount <= resultSetMetaData.getColumnCount(); columnCount++) {
				//
				// get the data from the column
				//
				tempObject = rs.getObject(columnCount);
				
				//
				// Check to see if the column is null. In that case, leave the default value alone.
				//
				if (tempObject!=null){
					//
					// get the column name
					//
					currentColumnName = resultSetMetaData.getColumnName(columnCount);
					
					//
					// if the column name was found, set the column data
					//
					if (currentColumnName!=null){
						//
						// set the column data
						//
						setColumnData(tempBean, tempObject, currentColumnName, propertiesWithColumns);
					}
				}
			}
			
			//
			// return the new event
			//
			return tempBean;
		}
		catch (InvocationTargetException ite) {
			// The setter itself threw; its exception is the cause.
			throw new SQLException("Could not update event object", ite);
		}
		catch (IllegalAccessException iae) {
			throw new SQLException("Could not update event object", iae);
		} catch (IntrospectionException ie) {
			throw new SQLException("Introspector failed getting entiy to database column mapping", ie);
		}
	}	

    public static void appendSortColumn(StringBuffer sbFind, Event.EventField field, boolean ascending){
        if (sbFind == null){
			throw new IllegalArgumentException("the string buffer cannot be null");
		}
        if (field == null){
			throw new IllegalArgumentException("the event field cannot be null");
		}
        String columnName = Event.getDbColumnNameForFieldName(field);
        if (columnName == null){
			throw new IllegalArgumentException("Unable to find column name for field : " + field);
		}

        // Joins sort keys with a comma, so repeated calls build a list such as "a asc,b desc" that
        // can be passed as orderBy.
        if (sbFind.length() > 0){
            sbFind.append(',');
        }

        String sortDir;
        if (ascending) {
            sortDir = "asc";
        }
        else
        {
            sortDir = "desc";
        }
        sbFind.append( columnName ).append(" " + sortDir);
    }

    /**
     * A single value, including null, is wrapped in a one-element array, so passing null yields
     * "column is null".
     */
    public static void appendFilterClause(StringBuffer sbFind, Event.EventField field, Object value){
        appendFilterClause(sbFind, field, new Object[]{value});
    }

    public static void appendFilterClause(StringBuffer sbFind, Event.EventField field, Object ...value){
        if (sbFind == null){
			throw new IllegalArgumentException("the string buffer cannot be null");
		}
        // With no values nothing is appended, not even the " and " separator.
        if (value == null || value.length == 0){
			return;
		}

        String columnName = Event.getDbColumnNameForFieldName(field);
        if (columnName == null){
			throw new IllegalArgumentException("Unable to find column name for field : " + field);
		}
        // Clauses from repeated calls are ANDed together.
        if (sbFind.length() > 0){
            sbFind.append(" and ");
        }

        // Several values are ORed inside parentheses, e.g. "(col='a' or col='b')", so the group
        // binds as one term against the surrounding " and ".
        if (value.length > 1) {
            sbFind.append("(");
        }

        for (int i=0; i < value.length; ++i) {
            if (i > 0){
                sbFind.append(" or ");
            }

            Object oneValue = value[i];
            boolean isNull = (oneValue == null);
            boolean isString = oneValue instanceof String;
             sbFind.append( columnName );
            if (isNull){
                sbFind.append(" is null");
            }
            else if (isString) {
                // A single quote inside the value is doubled so it stays within the SQL literal,
                // e.g. it's becomes 'it''s'.
                String strOneValue = oneValue.toString().replace("'", "''");
                sbFind.append( "='" + strOneValue + "'");
            }else {
                // Non-string values go in through toString() without quotes.
                sbFind.append( "=" + oneValue);
            }
        }

        if (value.length > 1) {
        sbFind.append( ")");
        }
    }
		
	/**
	 * Get a list of the properties from the bean class that have a column annotation. This is used by the reader and writer
	 * to map between the java bean and the database column names.
	 * 
	 * @param tempClass the java bean.
	 * @return a list of property descriptors
	 * @throws IntrospectionException
	 */
	public static List<PropertyDescriptor> getPropertyListForDatabaseColumns(Class<? extends Object> tempClass) throws IntrospectionException{
		
		ArrayList<PropertyDescriptor> tempList = new ArrayList<PropertyDescriptor>();
		
		BeanInfo beanInfo;
	
			beanInfo = Introspector.getBeanInfo(tempClass);
			
		    // Only properties that have a getter carrying @Column and also a setter are kept. A
		    // class with none yields an empty list.
		    for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()){
		    	final Method readMethod = pd.getReadMethod();
				if (readMethod!=null){
		    		final Column annotation = readMethod.getAnnotation(Column.class);
		    		//
		    		// if there is an annotation, save it in a list
		    		//
		    		if (null != annotation && pd.getWriteMethod() != null) {
		    			tempList.add(pd);
		    		}
		    	}
		    }				
		return tempList;
	}
	
	//////////////////////// private methods ////////////////////////////
	
	/**
	 * Set the column data on the event bean.
	 * 
	 * @param existingEvent
	 * @param columnData
	 * @param currentColumnName
	 * @param propertiesWithColumns
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	private static void setColumnData(final Event existingEvent, final Object columnData, final String currentColumnName, final List<PropertyDescriptor> propertiesWithColumns) throws InvocationTargetException, IllegalAccessException{
		
		//
		// check for illegal args
		//
		assert currentColumnName!=null;
		
		//
		// loop over the properties looking for one with the same column name
		//
		for (PropertyDescriptor pd : propertiesWithColumns){
			
			//
			// get the read method, it has the annotations
			//
			final Method readMethod = pd.getReadMethod();
			// This holds because the list comes from getPropertyListForDatabaseColumns.
			assert readMethod!=null;
			
			//
			// get the column annotation
			//
			final Column annotation = readMethod.getAnnotation(Column.class);
			assert annotation!=null;
			
			//
			// compare the names. Column names are case insensitive.
			//
			if (currentColumnName.equalsIgnoreCase(annotation.name())){
				
				//
				// try invoking the write method to set the column data
				try {
					// Every property whose column name matches is set, not just the first. A
					// column with no match is ignored.
					pd.getWriteMethod().invoke(existingEvent, columnData);
				} catch (final IllegalArgumentException iae) {
					// A value whose type does not fit the setter lands here. It is logged with the
					// column and value, then rethrown.
					CmcCommFile.get().writeStringWithNewLine("Got an illegal argument exception for column name " + currentColumnName + " the value = " + columnData, null);
					CmcCommFile.get().writeThrowable(iae);
					throw iae;
				}
			}
		}
	}
	/////////////////////// derby  sql methods  ////////////////////////

    /**
	 * Request events from the database starting with a record number and up to a maximum number of records.
	 *
	 * @param eventRequestInfo The request information
	 * @return a List of EventBean's, null is returned if the request was invalid or an error occurred during query processing.
	 */
	public static List<Event> requestGetEventsStartingAtRecordFromDerby(final EventRequestInfo eventRequestInfo){

		// Returns null for a blank mgId or on any failure, and an empty list when no row is in
		// range.
		Connection thisConnection = null;
		Statement statement = null;

		//
		// check for illegal arguments
		//
        if (eventRequestInfo.mgId == null || eventRequestInfo.mgId.trim().length() == 0){
			return null;
		}

		try{

			//
			// create storage for the events
			//
			final List<Event> tempList = new ArrayList<Event>();

			//
			// current record number
			//
			int currentRecordNumber = 0;

			// The transaction is committed in finally even when the query fails, and any error
			// there is swallowed.
			DatabaseManager.beginTransaction();
			//
			// connect to the database
			//
			thisConnection = DatabaseManager.getConnection();

			//
			// escape single quotes
			//
			String mgIdEscaped = eventRequestInfo.mgId.replace("'", "''");

			//
			// build the query
			//
			String query = "SELECT * FROM event where managementgroup = '" + mgIdEscaped + "'";
            // The filter is appended raw after " and ", so it must be a complete condition such as
            // one built by appendFilterClause.
            if (eventRequestInfo.getFilter() != null){
                query += " and " + eventRequestInfo.getFilter();
            }

            if (eventRequestInfo.orderBy != null){
                query += " order by " + eventRequestInfo.orderBy;
            }

			//
			// and run it
			//
			statement = thisConnection.createStatement();
			// Closing the statement in finally also closes this result set under JDBC.
			final ResultSet tempResultSet = statement.executeQuery(query);

			//
			// first check to make sure there are records
			//
			if (tempResultSet.next()) {

				//
				// loop over the result set
				//
				do{

					//
					// if the current record number is >= the starting record number we
					// want, then add the event record to the list to return
					//
					if (currentRecordNumber >= eventRequestInfo.startAtRecord){

						//
						// create an event object
						//
						final Event tempEvent = EventReader.createEventFromDb(tempResultSet);

						//
						// add the event to the array of events
						//
						tempList.add(tempEvent);
					}

					//
					// increment the record number
					//
					currentRecordNumber++;
				} while (tempResultSet.next() && (currentRecordNumber - eventRequestInfo.startAtRecord) < eventRequestInfo.numberOfRecords);
			}

			return tempList;
		} catch (final Exception e) {
			// Any failure, including an IllegalArgumentException from a setter, ends with null
			// instead of a partial list.
			CmcCommFile.get().writeThrowable(e);
		} finally {
			//
			// close the statement and end the transaction
			//
			try{
				if (statement != null) {
					statement.close();
				}
				DatabaseManager.commitTransaction();
			}
			catch(final Exception e){
			}
		}

		return null;
	}

	/**
	 * Request the number of events in the database for a management group.
	 *
	 * @param eventRequestInfo The request information
	 * @return the event count, 0 is returned if the request was invalid or an error occurred during query processing.
	 */
	public static int requestGetEventCountFromDerby(final EventRequestInfo eventRequestInfo){

		// A result of 0 does not distinguish an empty match, a blank mgId and a failed query.
		int result = 0;
		Connection thisConnection = null;
		Statement statement = null;

		//
		// check for illegal arguments
		//
        if (eventRequestInfo.mgId == null || eventRequestInfo.mgId.trim().length() == 0){
			return result;
		}

		try{

			//
			// escape single quotes
			//
			String mgIdEscaped = eventRequestInfo.mgId.replace("'", "''");

			//
			// build the query
			//
			String query = "SELECT count(*) FROM event where managementgroup = '" + mgIdEscaped + "'";
            if (eventRequestInfo.getFilter() != null){
                query += " and " + eventRequestInfo.getFilter();
            }

			//
			// and run it
			//
			DatabaseManager.beginTransaction();
			//
			// connect to the database
			//
			thisConnection = DatabaseManager.getConnection();
			statement = thisConnection.createStatement();
			ResultSet tempResultSet = statement.executeQuery(query);
			
			//
			// first check to make sure there are records
			//
			if (tempResultSet.next()) {
				result = tempResultSet.getInt(1);
			}
		} catch (final Exception e) {
			CmcCommFile.get().writeThrowable(e);
		} finally {
			//
			// close the statement and end the transaction
			//
			try{
				if (statement != null) {
					statement.close();
				}
				DatabaseManager.commitTransaction();
			}
			catch(final Exception e){
			}
		}

		return result;
	}

    /**
     * The defaults of start 0 and numberOfRecords Integer.MAX_VALUE request every matching row.
     * The outer class reads these fields directly.
     */
    public static class EventRequestInfo {
        private String mgId = null;
        private String filter = null;
        private String orderBy = null;
        private int startAtRecord = 0;
        private int numberOfRecords = Integer.MAX_VALUE;

        public String getMgId() {
            return mgId;
        }

        public void setMgId(String mgId) {
            this.mgId = mgId;
        }

        public String getFilter() {
            return filter;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }

        public String getOrderBy() {
            return orderBy;
        }

        public void setOrderBy(String orderBy) {
            this.orderBy = orderBy;
        }

        public int getStartAtRecord() {
            return startAtRecord;
        }

        public void setStartAtRecord(int startAtRecord) {
            this.startAtRecord = startAtRecord;
        }

        public int getNumberOfRecords() {
            return numberOfRecords;
        }

        public void setNumberOfRecords(int numberOfRecords) {
            this.numberOfRecords = numberOfRecords;
        }
    }
}
