package de.zalronix.sqlbrowser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs one statement of any kind and keeps it, so that cancelQuery can reach it from another thread.
 */
public class QueryExecutor {

	private volatile Statement statement;

	/**
	 * Returns the statement's ResultSet, or null where the statement gives none (UPDATE, INSERT,
	 * DELETE, ALTER).
	 */
	public ResultSet executeQuery(final Statement stm, final String query) throws SQLException, InterruptedException {
		statement = stm;
		return stm.execute(query) ? stm.getResultSet() : null;
	}

	public void cancelQuery() {
		try {
			if (statement != null)
				statement.cancel();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
