/*
 * Drives the whole Swing workbench end to end against the test database. Every access to
 * components goes through edt, which runs a Callable on the event thread and hands back its result
 * or its exception. click queues a button press and then waits for the event queue. await polls a
 * condition for work that ends on other threads, such as queries or closing connections. A test
 * first calls start or startWithoutArguments, and findParts then locates the frame, the tree and
 * the OperatorPanel. Exceptions that no handler catches on any thread are collected, and
 * closeWindows fails the test if there are any.
 */
package de.zalronix.sqlbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the real SQLMainFrame, TreePanel and OperatorPanel against the MariaDB of .ci/run.
 */
class WorkbenchTest {

	/**
	 * A Vector is synchronized, so handler threads can add to it while the test thread reads it.
	 */
	private final List<Throwable> uncaught = new Vector<Throwable>();
	private SQLMainFrame mainFrame;
	private JFrame frame;
	private JTree tree;
	private OperatorPanel operator;

	@BeforeEach
	void resetData() throws Exception {
		TestDatabase.reset();
		// Without this, URLs stored by an earlier run would appear in the login dialog. The first
		// test expects the file to hold exactly the one URL it connects with.
		new File("connections.txt").delete();
		// This catches exceptions from threads without a handler of their own, for example the
		// threads that run queries.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
	}

	@AfterEach
	void closeWindows() throws Exception {
		edt(() -> {
			for (final Window window : Window.getWindows())
				window.dispose();
			return null;
		});
		// This empty task runs only after the events that the disposals posted, so those are
		// handled before the connections are closed.
		edt(() -> null);
		// A new Connector reaches the connections that the frame opened, as several tests here
		// rely on.
		new Connector().closeAllConnections();
		// TreePanel uses this static field as the parent of its error dialogs, so it must not
		// carry over into the next test.
		SQLMainFrame.instance = null;
		assertEquals(List.of(), uncaught);
	}

	// ########### Jobs of the tree and the login dialog ###########

	@Test
	void connectInTheLoginDialogFillsTheTreeAndStoresTheUrl() throws Exception {
		startWithoutArguments();
		final JPanel login = openLoginDialog();
		// Component 3 of the login panel is the URL box. Before any URL is stored it shows the
		// default entry.
		final JComboBox<?> urlBox = (JComboBox<?>) login.getComponent(3);
		assertEquals("jdbc:mysql://server:port", urlBox.getSelectedItem());
		fillLogin(login, TestDatabase.PASSWORD);
		// Component 8 is the Connect button, whose listener is TreePanel.connect.
		click((AbstractButton) login.getComponent(8));

		assertEquals("Server", root().toString());
		// The connection node is named after its full JDBC URL.
		assertEquals(TestDatabase.URL, connection().toString());
		assertTrue(tables().contains("items"));
		// connect disposes the dialog only after a successful connection.
		assertFalse(login.isShowing());
		assertEquals(List.of(TestDatabase.URL), Files.readAllLines(Path.of("connections.txt")));
		openLoginDialog();
		// The stored URL follows the default entry at index 0.
		assertEquals(TestDatabase.URL, urlBox.getItemAt(1));
	}

	@Test
	void enterWithAWrongPasswordShowsSQLBR0001AndAddsNothing() throws Exception {
		startWithoutArguments();
		final JPanel login = openLoginDialog();
		fillLogin(login, "wrong");
		final JPasswordField passwordField = (JPasswordField) login.getComponent(7);
		// The Enter key is sent only to the LoginDialog's listener. It goes through invokeLater so
		// the modal error dialog blocks the event thread, not the test thread.
		final KeyEvent enter = new KeyEvent(passwordField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
		for (final KeyListener listener : passwordField.getKeyListeners())
			if (listener instanceof LoginDialog)
				SwingUtilities.invokeLater(() -> listener.keyPressed(enter));

		// The message is the id, ": " and the cause's message, so only the prefix is stable.
		assertTrue(awaitError().startsWith("SQLBR0001"));
		// A failed connect adds no node.
		assertEquals(0, edt(root()::getChildCount));
		assertTrue(login.isShowing());
	}

	@Test
	void theStartWithArgumentsConnectsAndClosingTheWindowClosesTheConnection() throws Exception {
		// "shop" gives SERVER + "shop" + APPENDIX, which is exactly TestDatabase.URL. The root is
		// named after the host argument.
		start("shop");
		assertEquals("localhost", root().toString());
		assertEquals(TestDatabase.URL, connection().toString());
		final Connection con = new Connector().getCon(TestDatabase.URL);
		assertFalse(con.isClosed());

		edt(() -> {
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// The connection may close after the event has been handled, so the test polls.
		await(con::isClosed);
	}

	@Test
	void selectingATableFillsDescribeAndClickedColumnsBuildASelect() throws Exception {
		// The database "" gives the URL SERVER + APPENDIX. The database is then taken from the
		// selected tree node.
		start("");
		select("shop", "items");
		assertEquals(3, operator.getLevel());
		final InformationTable info = operator.getInfoTable();
		assertEquals("items", info.getTableName());
		assertEquals(List.of("COLUMN_NAME", "TYPE_NAME", "COLUMN_SIZE", "IS_NULLABLE"),
				List.of(info.getColumnName(0), info.getColumnName(1), info.getColumnName(2), info.getColumnName(3)));
		// getDataVector returns a row as a Vector, and List.equals compares it element by element.
		// id is the primary key, so it is not nullable.
		assertEquals(List.of("id", "INT", "10", "NO"), info.getTabModel().getDataVector().get(0));
		// Rows 0 and 1 are id and name; they come out qualified with the table name.
		assertEquals("SELECT items.id, items.name FROM items", build("SELECT", "", 0, 1));
	}

	@Test
	void theSqlBuilderAddsClausesAndBuildsUpdateInsertAlterAndDelete() throws Exception {
		start("");
		select("shop", "items");
		// Selecting the database makes level 2, and a SELECT then leaves the text unchanged.
		select("shop");
		assertEquals("kept", build("SELECT", "kept", 0));
		select("shop", "items");
		// A null value leaves no command selected, and the text stays as it is.
		assertEquals("kept", build(null, "kept", 0));
		assertEquals("CREATE TABLE copy", build("CREATE", "CREATE TABLE copy", 0));
		assertEquals("SELECT * FROM items WHERE items.name", build("WHERE", "SELECT * FROM items", 1));
		assertEquals("SELECT * FROM items WHERE items.name ORDER BY items.id",
				build("ORDER BY", "SELECT * FROM items WHERE items.name", 0));
		// A new WHERE replaces everything from the old WHERE on, including the ORDER BY behind it.
		assertEquals("SELECT * FROM items WHERE items.id",
				build("WHERE", "SELECT * FROM items WHERE items.name ORDER BY items.id", 0));
		assertEquals("UPDATE items SET items.price = ", build("UPDATE", "", 2));
		// SELECT replaces an UPDATE text entirely.
		assertEquals("SELECT items.id FROM items", build("SELECT", "UPDATE items SET items.price = ", 0));
		assertEquals("INSERT INTO items (id,name) VALUES (,)", build("INSERT", "INSERT INTO items ", 0, 1));
		assertEquals("INSERT INTO items (id) VALUES ()", build("INSERT", "", 0));
		assertEquals("ALTER TABLE items ALTER COLUMN name", build("ALTER", "", 1));
		assertEquals("ALTER TABLE items DROP COLUMN price", build("DROP", "ALTER TABLE items ALTER COLUMN name", 2));
		assertEquals("ALTER TABLE items ADD ", build("ADD", "", 1));
		assertEquals("DELETE FROM items WHERE items.id= AND items.name=", build("DELETE", "", 0, 1));
	}

	@Test
	void disconnectClosesTheSelectedConnectionAndRemovesIt() throws Exception {
		start("");
		// start("") connected to SERVER + APPENDIX, so that is the key of the connection.
		final Connection con = new Connector().getCon(TestDatabase.SERVER + TestDatabase.APPENDIX);
		// Nothing is selected, so Disconnect does nothing and the connection stays.
		click(menuButton(1));
		assertEquals(1, edt(root()::getChildCount));

		// A level 2 node is selected, and disconnect removes the connection above it.
		select("shop");
		click(menuButton(1));
		assertTrue(con.isClosed());
		assertEquals(0, edt(root()::getChildCount));
	}

	@Test
	void refreshShowsATableCreatedSinceThen() throws Exception {
		start("");
		// The table is created outside the GUI, so the tree only shows it after Refresh. reset
		// drops added again.
		TestDatabase.execute("CREATE TABLE added (id INT)");
		assertFalse(tables().contains("added"));
		click(menuButton(2));
		assertTrue(tables().contains("added"));
	}

	// ########### Jobs of the query buttons ###########

	@Test
	void executeRunsTheEditorTextInTheDatabaseOfTheSelectedNode() throws Exception {
		start("");
		select("shop", "items");
		execute("SELECT name FROM items ORDER BY id");
		// The statement runs on its own thread, so the test polls until the three rows arrive.
		await(() -> operator.getResultTable().getRowCount() == 3);
		assertEquals("apple", edt(() -> operator.getResultTable().getValueAt(0, 0)));

		execute("UPDATE items SET name = 'quince' WHERE id = 1");
		await(() -> "quince".equals(TestDatabase.scalar("SELECT name FROM items WHERE id = 1")));
		// The update gives no result set, and the test expects the result table to stay as it was.
		assertEquals("apple", edt(() -> operator.getResultTable().getValueAt(0, 0)));
	}

	@Test
	void aBadStatementShowsSQLBR0005AndNothingRunsWithoutAConnection() throws Exception {
		start("");
		// With nothing selected, execute returns before anything runs.
		execute("SELEC nonsense");
		edt(() -> {
			// Row 0 is the root at level 0, which is below level 1, so again nothing runs.
			tree.setSelectionRow(0);
			return null;
		});
		click(mainFrame.getBtCommit());
		// The sleep gives a wrongly started query time to raise a dialog before the test checks
		// that there is none.
		Thread.sleep(1000);
		assertNull(edt(WorkbenchTest::closeError));

		select("shop");
		click(mainFrame.getBtCommit());
		// With "shop" selected the statement reaches the server and fails there.
		assertTrue(awaitError().startsWith("SQLBR0005"));
	}

	@Test
	void cancelQueryEndsARunningStatement() throws Exception {
		start("");
		select("shop");
		final long started = System.nanoTime();
		execute("SELECT SLEEP(30)");
		// The test waits until the server lists the statement as running, so Stop cannot come
		// before the statement has started.
		await(() -> "1".equals(TestDatabase.scalar("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE INFO = 'SELECT SLEEP(30)'")));
		click(mainFrame.getBtStop());
		assertTrue(awaitError().startsWith("SQLBR0005"));
		// 15_000_000_000 ns is 15 s, half the sleep, so the statement must have ended early.
		assertTrue(System.nanoTime() - started < 15_000_000_000L);
	}

	@Test
	void clearEmptiesTheEditor() throws Exception {
		start("");
		edt(() -> {
			operator.getSqlField().setText("SELECT 1");
			return null;
		});
		click(mainFrame.getBtClear());
		assertEquals("", edt(operator.getSqlField()::getText));
	}

	// ########### Helpers ###########

	/**
	 * The start with six arguments; the database "" leaves the choice of the database to the tree.
	 */
	private void start(final String database) throws Exception {
		// Swing components are built on the event thread.
		mainFrame = edt(() -> new SQLMainFrame(TestDatabase.SERVER, TestDatabase.USER, TestDatabase.PASSWORD, database,
				TestDatabase.APPENDIX, "localhost"));
		findParts();
	}

	private void startWithoutArguments() throws Exception {
		mainFrame = edt(() -> new SQLMainFrame(null, null, null, null, null, null));
		findParts();
	}

	private void findParts() {
		frame = (JFrame) SwingUtilities.getWindowAncestor(mainFrame.getJMenuBar());
		// The content pane starts with a split pane. It has the tree's scroll pane on the left and
		// the OperatorPanel on the right.
		final JSplitPane split = (JSplitPane) frame.getContentPane().getComponent(0);
		tree = (JTree) ((JScrollPane) split.getLeftComponent()).getViewport().getView();
		operator = (OperatorPanel) split.getRightComponent();
	}

	/**
	 * 0 New connection, 1 Disconnect, 2 Refresh.
	 */
	private AbstractButton menuButton(final int index) {
		return (AbstractButton) mainFrame.getJMenuBar().getComponent(index);
	}

	private JPanel openLoginDialog() throws Exception {
		click(menuButton(0));
		return edt(() -> {
			for (final Window window : Window.getWindows())
				if (window.isShowing() && window instanceof JDialog && "Set connection".equals(((JDialog) window).getTitle()))
					return (JPanel) ((JDialog) window).getContentPane().getComponent(0);
			// The failure thrown here reaches the test from edt, wrapped in an ExecutionException.
			return fail("no login dialog");
		});
	}

	/**
	 * The login panel holds the URL box, the user and the password field at 3, 5 and 7.
	 */
	private void fillLogin(final JPanel login, final String password) throws Exception {
		edt(() -> {
			((JComboBox<?>) login.getComponent(3)).setSelectedItem(TestDatabase.URL);
			((JTextField) login.getComponent(5)).setText(TestDatabase.USER);
			((JPasswordField) login.getComponent(7)).setText(password);
			return null;
		});
	}

	private DefaultMutableTreeNode root() {
		return (DefaultMutableTreeNode) tree.getModel().getRoot();
	}

	private DefaultMutableTreeNode connection() {
		return (DefaultMutableTreeNode) root().getChildAt(0);
	}

	private static DefaultMutableTreeNode child(final TreeNode node, final String name) {
		for (int i = 0; i < node.getChildCount(); i++)
			if (node.getChildAt(i).toString().equals(name))
				return (DefaultMutableTreeNode) node.getChildAt(i);
		return fail("no node " + name + " under " + node);
	}

	private List<String> tables() throws Exception {
		return edt(() -> {
			final List<String> names = new ArrayList<String>();
			// Only the tables under "shop" of the first connection are listed.
			final TreeNode database = child(connection(), "shop");
			for (int i = 0; i < database.getChildCount(); i++)
				names.add(database.getChildAt(i).toString());
			return names;
		});
	}

	/**
	 * Selects the node below the first connection, e.g. "shop", "items".
	 */
	private void select(final String... path) throws Exception {
		edt(() -> {
			// Names start below the connection node, so the path omits the server and the URL.
			DefaultMutableTreeNode node = connection();
			for (final String name : path)
				node = child(node, name);
			tree.setSelectionPath(new TreePath(node.getPath()));
			return null;
		});
	}

	/**
	 * Chooses the command, sets the editor's text, selects the Describe rows and clicks the table.
	 */
	private String build(final String command, final String text, final int... rows) throws Exception {
		return edt(() -> {
			operator.getCommandList().setSelectedValue(command, false);
			operator.getSqlField().setText(text);
			final InformationTable info = operator.getInfoTable();
			info.clearSelection();
			for (final int row : rows)
				info.addRowSelectionInterval(row, row);
			// A single synthetic click at 0,0 goes straight to the table's mouse listeners. They
			// run within this same task, so the text read next is already built.
			info.dispatchEvent(new MouseEvent(info, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			return operator.getSqlField().getText();
		});
	}

	private void execute(final String sql) throws Exception {
		edt(() -> {
			operator.getSqlField().setText(sql);
			return null;
		});
		click(mainFrame.getBtCommit());
	}

	/**
	 * Clicks on the event thread and returns once the click is handled or has opened a modal dialog.
	 */
	private static void click(final AbstractButton button) throws Exception {
		// invokeLater keeps the test thread outside a modal dialog that the click may open. The
		// empty task still runs, because a modal dialog keeps handling events.
		SwingUtilities.invokeLater(button::doClick);
		edt(() -> null);
	}

	private static <T> T edt(final Callable<T> call) throws Exception {
		final FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		// An exception from call reaches the caller here, wrapped in an ExecutionException.
		return task.get();
	}

	private static void await(final Callable<Boolean> condition) throws Exception {
		// The condition is checked on the event thread every 100 ms for up to 20 s.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100))
			if (edt(condition))
				return;
		fail("timed out");
	}

	/**
	 * Closes the error dialog that ExceptionHandler shows and returns its message, or null.
	 */
	private static String closeError() {
		for (final Window window : Window.getWindows()) {
			if (window.isShowing() && window instanceof JDialog
					&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
				window.dispose();
				// After dispose the option pane is still in the content pane, so its message can
				// be read.
				return ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage().toString();
			}
		}
		return null;
	}

	private static String awaitError() throws Exception {
		final String[] message = new String[1];
		// The array lets the lambda hand out the message it read.
		await(() -> (message[0] = closeError()) != null);
		return message[0];
	}
}
