/*
 * Opens JDBC connections through DriverManager and keeps one per URL in a static map, so any
 * Connector instance can find a connection by URL. Errors are shown through ExceptionHandler
 * instead of being thrown, except in closeAllConnections.
 */
package de.zalronix.sqlbrowser;

import de.zalronix.main.AnonITyXException;
import de.zalronix.main.ExceptionHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

public class Connector {

	/**
	 * Static, so every Connector instance shares the same URL-to-connection map. A new connection
	 * for an existing URL replaces the stored one and closes it.
	 */
	public static final HashMap<String, Connection> mapUrlConnections = new HashMap<String, Connection>();

	/**
	 * Returns the new connection, or null if DriverManager fails, in which case the map is left
	 * unchanged.
	 */
	protected Connection newConnection(final String url, final String user, final String password) {
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, user, password);
			// put returns the connection stored for this URL before, which is closed only after
			// the new one has taken its place.
			Connection old = mapUrlConnections.put(url, con);
			if (old != null)
				old.close();
		} catch (SQLException e) {
			ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0001, e));
		}
		return con;
	}

	/**
	 * Closes but keeps the map entry, so getCon still returns the closed connection for this URL.
	 */
	protected void closeCon(final String url) {
		try {
			Connection con = mapUrlConnections.get(url);
			if (con != null && !con.isClosed())
				con.close();
		} catch (SQLException e) {
			ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0003, e));
		}
	}

	public Connection getCon(final String url) {
		return mapUrlConnections.get(url);
	}

	/**
	 * Entries stay in the map after closing; an SQLException from isClosed or close ends the loop
	 * and leaves the remaining connections open.
	 */
	public void closeAllConnections() throws SQLException {
		final Set<String> keySet = mapUrlConnections.keySet();
		for (final String url : keySet) {
			final Connection con = mapUrlConnections.get(url);
			if (con != null && !con.isClosed()) {
				con.close();
			}
		}
	}
}
