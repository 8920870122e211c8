package de.zalronix.sqlbrowser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The MariaDB of .ci/run: user workbench with the database shop. The server's URL can be set with
 * -Dworkbench.url.
 */
final class TestDatabase {

	static final String SERVER = System.getProperty("workbench.url", "jdbc:mysql://127.0.0.1:3306/");
	static final String APPENDIX = "?useSSL=false";
	static final String USER = "workbench";
	static final String PASSWORD = "workbench";
	static final String URL = SERVER + "shop" + APPENDIX;

	/**
	 * Recreates the table items with three rows and drops the table that tests create.
	 */
	static void reset() throws SQLException {
		execute("DROP TABLE IF EXISTS items, added");
		execute("CREATE TABLE items (id INT PRIMARY KEY, name VARCHAR(40), price DECIMAL(8,2))");
		execute("INSERT INTO items VALUES (1, 'apple', 0.50), (2, 'pear', 0.80), (3, 'plum', 1.20)");
	}

	static void execute(final String sql) throws SQLException {
		try (Connection con = DriverManager.getConnection(URL, USER, PASSWORD); Statement stm = con.createStatement()) {
			stm.execute(sql);
		}
	}

	/**
	 * The first column of the first row.
	 */
	static String scalar(final String sql) throws SQLException {
		try (Connection con = DriverManager.getConnection(URL, USER, PASSWORD);
				Statement stm = con.createStatement();
				ResultSet rs = stm.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
