package de.zalronix.sqlbrowser;

import de.zalronix.main.AnonITyXException;
import de.zalronix.main.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of the connections with the levels of TreeRenderer: 0 server, 1 connection (its JDBC URL, the
 * key under which Connector keeps it), 2 database, 3 table. It listens to its own buttons, to Connect
 * of the login dialog and to the query buttons of SQLMainFrame ("commit", "stop", "clear").
 */
public class TreePanel implements ActionListener, TreeSelectionListener {

	/**
	 * Columns of the Describe table. SQLController reads a column's name from column 0.
	 */
	private static final String[] DESCRIBE = { "COLUMN_NAME", "TYPE_NAME", "COLUMN_SIZE", "IS_NULLABLE" };

	private final OperatorPanel operatorPanel;
	private final LoginDialog loginDialog = new LoginDialog();
	private final DefaultMutableTreeNode root;
	private final DefaultTreeModel treeModel;
	private final JTree tree;
	private final JScrollPane treeScrollPane;
	private JButton newConnBtn;
	private JButton disconnBtn;
	private JButton refreshBt;

	public TreePanel(final OperatorPanel operatorPanel) {
		this("Server", operatorPanel);
	}

	/**
	 * Names the root after host and connects at once to url + database + dbappendix.
	 */
	public TreePanel(final String url, final String user, final String password, final String database,
			final String dbappendix, final String host, final OperatorPanel operatorPanel) {
		this(host, operatorPanel);
		final String conUrl = url + database + dbappendix;
		if (getConnector().newConnection(conUrl, user, password) != null) {
			loginDialog.addServer(root, conUrl);
			showServer();
		}
	}

	private TreePanel(final String serverName, final OperatorPanel operatorPanel) {
		this.operatorPanel = operatorPanel;
		root = new DefaultMutableTreeNode(serverName);
		treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel);
		tree.setCellRenderer(new TreeRenderer());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);
		treeScrollPane = new JScrollPane(tree);
		loginDialog.getConnectBtn().addActionListener(this);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final String command = e.getActionCommand();
		if (command.equals("commit")) {
			execute();
		} else if (command.equals("stop")) {
			operatorPanel.cancelQuery();
		} else if (command.equals("clear")) {
			operatorPanel.getSqlField().setText("");
		} else if (command.equals("new")) {
			loginDialog.loadURL();
			loginDialog.setURL();
			loginDialog.getLoginDialog().setVisible(true);
		} else if (command.equals("disconnect")) {
			disconnect();
		} else if (command.equals("refresh")) {
			refresh();
		} else if (e.getSource() == loginDialog.getConnectBtn()) {
			connect();
		}
	}

	/**
	 * Opens the connection of the login dialog. On failure Connector has shown its error and the
	 * dialog stays open.
	 */
	private void connect() {
		final String url = loginDialog.getCbUrl().getSelectedItem().toString();
		final String password = new String(loginDialog.getPasswordField().getPassword());
		if (getConnector().newConnection(url, loginDialog.getTxUser().getText(), password) != null) {
			loginDialog.saveURL();
			loginDialog.addServer(root);
			showServer();
			loginDialog.getLoginDialog().dispose();
		}
	}

	/**
	 * Fills and shows the connection that LoginDialog has just added under the root.
	 */
	private void showServer() {
		final DefaultMutableTreeNode server = loginDialog.getServerNode();
		loadDatabases(server);
		treeModel.nodesWereInserted(root, new int[] { root.getIndex(server) });
		tree.expandPath(new TreePath(server.getPath()));
	}

	/**
	 * Databases are the connection's catalogs; where the driver lists none (Oracle), its schemas
	 * stand in their place. Each gets its tables.
	 */
	private void loadDatabases(final DefaultMutableTreeNode server) {
		try {
			final DatabaseMetaData metaData = getConnector().getCon(server.toString()).getMetaData();
			Vector<String> databases = firstColumn(metaData.getCatalogs());
			final boolean schemas = databases.isEmpty();
			if (schemas)
				databases = firstColumn(metaData.getSchemas());
			for (final String database : databases) {
				final DefaultMutableTreeNode databaseNode = new DefaultMutableTreeNode(database);
				server.add(databaseNode);
				try (ResultSet rs = metaData.getTables(schemas ? null : database, schemas ? database : null, "%", null)) {
					while (rs.next())
						databaseNode.add(new DefaultMutableTreeNode(rs.getString("TABLE_NAME")));
				}
			}
		} catch (SQLException e) {
			ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0002, e));
		}
	}

	private Vector<String> firstColumn(final ResultSet rs) throws SQLException {
		final Vector<String> values = new Vector<String>();
		try (rs) {
			while (rs.next())
				values.add(rs.getString(1));
		}
		return values;
	}

	private boolean listsSchemas(final DatabaseMetaData metaData) throws SQLException {
		try (ResultSet rs = metaData.getCatalogs()) {
			return !rs.next();
		}
	}

	/**
	 * The URL of the connection that the node belongs to.
	 */
	private String url(final DefaultMutableTreeNode node) {
		return node.getPath()[1].toString();
	}

	private DefaultMutableTreeNode getSelectedNode() {
		return (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
	}

	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		final DefaultMutableTreeNode node = getSelectedNode();
		if (node == null)
			return;
		operatorPanel.setLevel(node.getLevel());
		if (node.getLevel() == 3) {
			operatorPanel.setSelectedTable(node.toString());
			describe(node);
		}
	}

	/**
	 * Fills the Describe table with the columns of the table node.
	 */
	private void describe(final DefaultMutableTreeNode table) {
		final InformationTable infoTable = operatorPanel.getInfoTable();
		infoTable.resetTable();
		infoTable.setTableName(table.toString());
		for (final String column : DESCRIBE)
			infoTable.getTabModel().addColumn(column);
		final String database = table.getParent().toString();
		try {
			final DatabaseMetaData metaData = getConnector().getCon(url(table)).getMetaData();
			final boolean schemas = listsSchemas(metaData);
			try (ResultSet rs = metaData.getColumns(schemas ? null : database, schemas ? database : null, table.toString(), null)) {
				while (rs.next()) {
					final Object[] row = new Object[DESCRIBE.length];
					for (int i = 0; i < DESCRIBE.length; i++)
						row[i] = rs.getString(DESCRIBE[i]);
					infoTable.getTabModel().addRow(row);
				}
			}
		} catch (SQLException e) {
			ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0004, e));
		}
	}

	/**
	 * Runs the SQL editor's text on a thread of its own, on the connection of the selected node and in
	 * its database, so that Cancel query can reach it. With no connection selected nothing runs.
	 */
	private void execute() {
		final DefaultMutableTreeNode node = getSelectedNode();
		if (node == null || node.getLevel() < 1)
			return;
		final String url = url(node);
		if (node.getLevel() >= 2) {
			final String database = node.getPath()[2].toString();
			try {
				final Connection con = getConnector().getCon(url);
				if (listsSchemas(con.getMetaData()))
					con.setSchema(database);
				else
					con.setCatalog(database);
			} catch (SQLException e) {
				ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0007, e));
				return;
			}
		}
		final String query = operatorPanel.getSqlField().getText();
		new Thread(() -> operatorPanel.createResultTable(query, url)).start();
	}

	/**
	 * Closes the connection of the selected node and removes it from the tree.
	 */
	private void disconnect() {
		final DefaultMutableTreeNode node = getSelectedNode();
		if (node == null || node.getLevel() < 1)
			return;
		final DefaultMutableTreeNode server = (DefaultMutableTreeNode) node.getPath()[1];
		getConnector().closeCon(server.toString());
		treeModel.removeNodeFromParent(server);
	}

	/**
	 * Reloads the databases and tables of every connection in the tree.
	 */
	private void refresh() {
		for (int i = 0; i < root.getChildCount(); i++) {
			final DefaultMutableTreeNode server = (DefaultMutableTreeNode) root.getChildAt(i);
			server.removeAllChildren();
			loadDatabases(server);
			treeModel.nodeStructureChanged(server);
		}
	}

	private JButton createButton(final String text, final String toolTip, final String command) {
		final JButton button = new JButton(text);
		button.setToolTipText(toolTip);
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	public JButton getNewConnBtn() {
		if (newConnBtn == null)
			newConnBtn = createButton("New connection", "Opens a new connection", "new");
		return newConnBtn;
	}

	public JButton getDisconnBtn() {
		if (disconnBtn == null)
			disconnBtn = createButton("Disconnect", "Closes the connection of the selected node", "disconnect");
		return disconnBtn;
	}

	public JButton getRefreshBt() {
		if (refreshBt == null)
			refreshBt = createButton("Refresh", "Reloads the databases and tables of every connection", "refresh");
		return refreshBt;
	}

	public JScrollPane getTreeScrollPane() {
		return treeScrollPane;
	}

	public Connector getConnector() {
		return operatorPanel.getConnector();
	}
}
