/*
 * Writes Event rows to the event table through DatabaseManager's transaction calls. It offers a
 * batch insert, where reflection over the Column-annotated getters builds one SQL string per
 * event, and a delete of every row for one management group. Each public method begins a
 * transaction and commits on success. On any exception it logs and rolls back, and it closes its
 * statement in finally. Failures are logged through CmcCommFile rather than thrown to the caller.
 */
package com.hp.lhn.db.writer;

import com.hp.lhn.db.DatabaseManager;
import com.hp.lhn.db.model.Event;
import com.hp.lhn.util.CmcCommFile;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.persistence.Column;

public class EventWriter
{

	/**
	 * Insert a collection of event beans into the database.
	 * 
	 * @param events a collection of event beans
	 */
	public static void requestInsertCollectionIntoDerby(List<Event>events){
		
		String query = "";
		Statement statement = null;
		
		try {
			DatabaseManager.beginTransaction();
			statement = DatabaseManager.getConnection().createStatement();
			// All events share one transaction, so a failure on any of them rolls back the whole
			// batch.
			for (Event event : events) {
				query = getInsertString(event);
				if (query != null){
					statement.execute(query);
				}
			}
			DatabaseManager.commitTransaction();
		} catch (final Exception e) {
			// query still holds the last string built, which is the failing one when execute
			// threw.
			CmcCommFile.get().writeStringWithNewLine("SQL Exception::\n" + query, null);
			CmcCommFile.get().writeThrowable(e);
		
			try {
				DatabaseManager.rollbackTransaction();
			} catch (final Exception e1) {
				CmcCommFile.get().writeStringWithNewLine("SQL rollback failed::", null);
				CmcCommFile.get().writeThrowable(e1);
			}
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (final SQLException e) {
				CmcCommFile.get().writeThrowable(e);
			}
		}		
	}


	public static void requestRemoveEventsWithMgFromDerby(final String mgId){
		
		//
		// check for illegal arguments
		//
		if (mgId == null || mgId.trim().length() == 0){
			return;
		}
		
		Statement statement = null;
		
		try {
			DatabaseManager.beginTransaction();
			statement = DatabaseManager.getConnection().createStatement();
			
			//
			// escape single quotes
			//
			final String mgIdEscaped = mgId.replace("'", "''");
			
			//
			// remove any existing records
			//
			statement.execute("delete from event where managementgroup = '" + mgIdEscaped + "'");
			DatabaseManager.commitTransaction();
		} catch (final Exception e) {
			CmcCommFile.get().writeThrowable(e);
		
			try {
				DatabaseManager.rollbackTransaction();
			} catch (final Exception e1) {
				CmcCommFile.get().writeStringWithNewLine("SQL rollback failed::", null);
				CmcCommFile.get().writeThrowable(e1);
			}
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (final SQLException e) {
				CmcCommFile.get().writeThrowable(e);
			}
		}
	}
	
	public static String getInsertString(Event event){
		assert event != null;
		StringBuffer sbInsert = new StringBuffer("insert into event (");
		StringBuffer sbColumns = new StringBuffer();
		StringBuffer sbValues = new StringBuffer();

		// String values are wrapped in SQL single quotes, their own single quotes escaped
		for(Method method : event.getClass().getDeclaredMethods()) {
			Column column = method.getAnnotation(Column.class);
			if (column != null) {
				try {
					// The id column is never written, in any letter case.
					if (!column.name().equalsIgnoreCase("id")){
						Object val = method.invoke(event);
						// Null values and values whose text trims to empty are left out, so an
						// event with only a String column c set to "O'Hare" yields insert into
						// event (c) values ('O''Hare').
						if (val != null && val.toString().trim().length() > 0){
							if (sbValues.length() > 0){
								sbValues.append(", ");
								sbColumns.append(", ");
							}
							if (val.getClass() == String.class){
								String strValue = val.toString().replace("'", "''");
								sbValues.append("'" + strValue + "'");
							}
							else {
								sbValues.append(val.toString());
							}
							assert column.name()!=null;
							sbColumns.append(column.name());
						}
					}
				}
				catch (Throwable e) {
					CmcCommFile.get().writeThrowable(e);
					// Any failure reading a getter drops the whole event, and the batch loop then
					// skips it.
					return null;
				}
			}
		}
		sbInsert.append(sbColumns).append(") values (").append(sbValues).append(")");
		return sbInsert.toString();
	}
}
