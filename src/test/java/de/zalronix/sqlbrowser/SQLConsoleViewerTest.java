/*
 * Checks what SQLConsoleViewer.perform prints to System.out for a query run on the test database.
 * Each test first gets the three rows that TestDatabase.reset recreates.
 */
package de.zalronix.sqlbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SQLConsoleViewerTest {

	@BeforeEach
	void resetData() throws Exception {
		TestDatabase.reset();
	}

	private String perform(final String query) {
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// The finally block puts the real System.out back even when perform throws, so later tests
		// print normally.
		try {
			new SQLConsoleViewer().perform(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASSWORD, query);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void selectPrintsTheHeaderAndEveryRow() {
		final String nl = System.lineSeparator();
		// Each cell is right-aligned in 50 characters. Row one is 49 spaces and "1", then 45
		// spaces and "apple". Only ids 1 and 2 pass id < 3.
		assertEquals(String.format("%50s%50s", "id", "name") + nl + String.format("%50s%50s", "1", "apple") + nl
				+ String.format("%50s%50s", "2", "pear") + nl, perform("SELECT id, name FROM items WHERE id < 3 ORDER BY id"));
	}

	@Test
	void updatePrintsTheAffectedRows() throws Exception {
		assertEquals("Query OK, 2 rows affected" + System.lineSeparator(), perform("UPDATE items SET price = 9 WHERE id < 3"));
		// price is DECIMAL(8,2), so the stored 9 reads back as "9.00".
		assertEquals("9.00", TestDatabase.scalar("SELECT price FROM items WHERE id = 2"));
	}
}
