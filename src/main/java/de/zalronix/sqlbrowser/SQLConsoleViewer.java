/*
 * Runs one SQL statement against a JDBC database and prints the outcome to standard output.
 * perform opens a connection and a statement, executes the query, and then closes the result,
 * statement and connection in a finally block, even when execution fails. SQL errors are printed
 * instead of thrown.
 */
package de.zalronix.sqlbrowser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLConsoleViewer {

	private Connection connect;
	private Statement stmt;
	private ResultSet result;
	private ResultSetMetaData metaData;
	
	public void perform(String url, String user, String password, String query){
		try {
			performInternal(url, user, password, query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void performInternal(String url, String user, String password, String query) throws SQLException {
		try {
			connect(url, user, password);
			execute(query);
		} finally {
			disconnect();
		}
	}
	
	private void execute(String query) throws SQLException{
		// A statement that gives a result set is printed; for any other only the row count is
		// printed.
		if(stmt.execute(query)){
			result = stmt.getResultSet();
		
			metaData = result.getMetaData();
			// Each header and each cell is right-aligned in a 50-character column. JDBC column
			// indexes start at 1, so the loop runs from 1 up to and including the column count.
			for(int i=1; i<=metaData.getColumnCount(); i++){
				System.out.print(String.format("%50s", metaData.getColumnName(i)));
			}
			System.out.println();

			while(result.next()){
				for(int j = 1; j<=metaData.getColumnCount(); j++){
					System.out.print(String.format("%50s", result.getString(j)));
				}
				System.out.println();
			}
		} else {
			int affectedRows = stmt.getUpdateCount();
			System.out.println("Query OK, " + affectedRows + " rows affected");
		}
	}
	
	/**
	 * A failed close is ignored so that the next close still runs. The result is closed before its
	 * statement, and the statement before its connection.
	 */
	private void disconnect() {
		if(result != null) try { result.close(); } catch (SQLException e) { }
		if(stmt != null) try { stmt.close(); } catch (SQLException e) { }
		if(connect != null) try { connect.close(); } catch (SQLException e) { }
	}
	
	private void connect(String url, String user, String password) throws SQLException {
		connect = DriverManager.getConnection(url, user, password);
		stmt = connect.createStatement();
	}
	
}
