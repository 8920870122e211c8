/*
 * Main working panel: a docking desktop holds a Query pane, a command list beside an SQL editor,
 * on top, with a Describe table and a Results table side by side below it. createResultTable runs
 * a query on the connection Connector holds for a URL, through a QueryExecutor that cancelQuery
 * can reach, and loads the rows into the Results table. The panel also holds selection state
 * (table, columns, altered table, level) that it only stores, and passes itself to the
 * SQLController it creates, which the Describe table calls on each click.
 */
package de.zalronix.sqlbrowser;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.DockablePanel;
import com.vlsolutions.swing.docking.DockingConstants;
import com.vlsolutions.swing.docking.DockingDesktop;

import de.zalronix.main.AnonITyXException;
import de.zalronix.main.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

public class OperatorPanel extends JPanel {

	private JPanel operatorPanel;
	private RSyntaxTextArea sqlField;
	private JPanel querySelectionPanel;
	private ResultTable resultTable;
	private InformationTable infoTable;
	private Connector connector;
	private String selectedTable;
	private String SecondOldColumn;
	private String SecondSelectedColumn = "description";
	private String oldColumn;
	private String selectedColumn = "*";
	private String alteredTable;
	private Vector<String> col;
	private Vector<String> row;
	private JList commandList;
	/**
	 * Created at field initialization, which runs before the constructor body, so initialize can
	 * add dockables to it.
	 */
	private DockingDesktop dockDesktop = new DockingDesktop();
	/**
	 * Replaced by each createResultTable call; cancelQuery acts on the most recent one.
	 */
	private QueryExecutor executor;
	private SQLController sqlController;

	private int level;

	/**
	 * sqlController must exist before initialize, because getInfoTable passes it to the
	 * InformationTable constructor; in the other order the table would hold null.
	 */
	public OperatorPanel() {
		connector = new Connector();
		sqlController = new SQLController(this);
		resultTable = getResultTable();
		initialize();
	}

	private void initialize() {
		setLayout(new BorderLayout());

		DockKey keySQL = new DockKey("Query");
		DockKey keyInfo = new DockKey("Describe");
		DockKey keyResult = new DockKey("Results");

		JScrollPane spCommands = new JScrollPane(getCommandList());
		// Each arrow or wheel step scrolls 16 pixels.
		spCommands.getVerticalScrollBar().setUnitIncrement(16);
		RTextScrollPane spSQL = new RTextScrollPane(getSqlField());
		DockableScrollPane spInfo = new DockableScrollPane(getInfoTable(), keyInfo);
		spInfo.getVerticalScrollBar().setUnitIncrement(16);
		DockableScrollPane spResult = new DockableScrollPane(getResultTable(), keyResult);
		spResult.getVerticalScrollBar().setUnitIncrement(16);

		DockablePanel pnSQL = new DockablePanel();
		pnSQL.setDockKey(keySQL);
		pnSQL.setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();

		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.BOTH;
		// With weightx 0.2 against 1 for the editor, spare width splits 1:5; of 600 spare pixels
		// the command list gets 100 and the editor 500.
		cons.weightx = 0.2d;
		cons.weighty = 1;
		pnSQL.add(spCommands, cons);

		// The same constraints object is reused, so the editor keeps row 0, fill BOTH and weighty
		// 1 and only moves to column 1.
		cons.gridx = 1;
		cons.weightx = 1;
		pnSQL.add(spSQL, cons);

		// Order matters: each split places its second dockable relative to the first, which is
		// already docked by then, giving Query on top and Describe beside Results beneath it.
		dockDesktop.addDockable(pnSQL);
		dockDesktop.split(pnSQL, spInfo, DockingConstants.SPLIT_BOTTOM);
		dockDesktop.split(spInfo, spResult, DockingConstants.SPLIT_RIGHT);

		add(dockDesktop, BorderLayout.CENTER);
	}

	/**
	 * Requires a connection registered under url in Connector. Replaces the result table's model
	 * with the query's columns and rows. A statement without rows (UPDATE, INSERT, ...) leaves it
	 * as it is.
	 */
	protected void createResultTable(String query, String url) {
		try {
			
			Connection con = connector.getCon(url);
			Statement stm = con.createStatement();
			// A new executor per call, kept in the field so cancelQuery reaches the query now
			// running.
			executor = new QueryExecutor();
			ResultSet rs = null;
			// On interruption rs stays null, so the null check below ends the method.
			try {
				rs = executor.executeQuery(stm, query);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (rs == null) return;
			ResultSetMetaData metaData = rs.getMetaData();

			col = new Vector<String>();

			// JDBC column indices start at 1, so 1 to getColumnCount covers every column.
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				col.add(metaData.getColumnName(i));
			}

			// The new model is both stored and installed; setTabModel alone would not change what
			// the table shows.
			getResultTable().setTabModel(new DefaultTableModel(col, 0));
			getResultTable().setModel(getResultTable().getTabModel());

			while (rs.next()) {
				row = new Vector<String>();
				for (int j = 1; j <= metaData.getColumnCount(); j++) {
					// getObject returns null for SQL NULL, shown as the text "null", which looks
					// the same as a string value "null".
					Object object = rs.getObject(j);
					if (object == null)
						row.add("null");
					else
						row.add(object.toString());
				}

				getResultTable().getTabModel().addRow(row);

				// Runs once per fetched row; from the first row on, auto resize is off and every
				// column is 200 pixels wide, so wide results scroll sideways. With no rows these
				// settings are not applied.
				getResultTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

				for (int i = 0; i < getResultTable().getColumnModel().getColumnCount(); i++) {
					getResultTable().getColumnModel().getColumn(i).setPreferredWidth(200);
				}
			}
			
			
		} catch (SQLException e) {
			ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0005, e));
		}
	}

	// ########### Getter / Setter ###########

	public String getSelectedTable() {
		return selectedTable;
	}

	public void setSelectedTable(String selectedTable) {
		this.selectedTable = selectedTable;
	}

	public JPanel getOperatorPanel() {
		return operatorPanel;
	}

	public void setOperatorPanel(JPanel operatorPanel) {
		this.operatorPanel = operatorPanel;
	}

	public RSyntaxTextArea getSqlField() {
		// Created on first use, with SQL syntax highlighting.
		if (sqlField == null) {
			sqlField = new RSyntaxTextArea();
			sqlField.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_SQL);
		}
		return sqlField;
	}

	public void setSqlField(RSyntaxTextArea sqlField) {
		this.sqlField = sqlField;
	}

	public String getOldColumn() {
		return oldColumn;
	}

	public void setOldColumn(String oldColumn) {
		this.oldColumn = oldColumn;
	}

	public String getSelectedColumn() {
		return selectedColumn;
	}

	public void setSelectedColumn(String selectedColumn) {
		this.selectedColumn = selectedColumn;
	}

	public ResultTable getResultTable() {
		// Created on first use; the constructor and initialize both go through here, so they get
		// the same instance.
		if (resultTable == null) {
			resultTable = new ResultTable();
		}
		return resultTable;
	}

	public void setResultTable(ResultTable resultTable) {
		this.resultTable = resultTable;
	}

	public void setConnector(Connector con) {
		this.connector = con;
	}

	public Connector getConnector() {
		return connector;
	}

	public String getAlteredTable() {
		return alteredTable;
	}

	public void setAlteredTable(String alteredTable) {
		this.alteredTable = alteredTable;
	}

	public JPanel getQuerySelectionPanel() {
		if (querySelectionPanel == null)
			querySelectionPanel = new JPanel();
		return querySelectionPanel;
	}

	public void setQuerySelectionPanel(JPanel querySelectionPanel) {
		this.querySelectionPanel = querySelectionPanel;
	}

	public String getSecondOldColumn() {
		return SecondOldColumn;
	}

	public void setSecondOldColumn(String secondOldColumn) {
		SecondOldColumn = secondOldColumn;
	}

	public String getSecondSelectedColumn() {
		return SecondSelectedColumn;
	}

	public void setSecondSelectedColumn(String secondSelectedColumn) {
		SecondSelectedColumn = secondSelectedColumn;
	}

	/**
	 * Sorted commands, then a separator, then the sub-commands in their given order: 7 + 1 + 5 =
	 * 13 entries. next holds the next free index, starting at 7.
	 */
	public JList getCommandList() {
		if (commandList == null) {
			commandList = new JList();
			String[] commands = { "SELECT", "ALTER", "UPDATE", "DROP", "CREATE", "INSERT", "DELETE" };
			String[] subCommands = { "WHERE", "ADD", "DROP", "ORDER BY", "GROUP BY" };
			// Sorting gives ALTER, CREATE, DELETE, DROP, INSERT, SELECT, UPDATE at indices 0 to 6;
			// DROP appears again among the sub-commands at index 10.
			Arrays.sort(commands);
			DefaultListModel model = new DefaultListModel();
			int next = commands.length;
			for (int i = 0; i < commands.length; i++) {
				model.add(i, commands[i]);
			}
			// The separator is an ordinary, selectable list entry at index 7.
			model.add(next++, "------");
			for (int i = 0; i < subCommands.length; i++) {
				model.add(next++, subCommands[i]);
			}
			commandList.setModel(model);
		}

		return commandList;
	}

	public InformationTable getInfoTable() {
		// Needs sqlController set already, since the table keeps the controller it is given.
		if (infoTable == null) {
			infoTable = new InformationTable(sqlController);
		}
		return infoTable;
	}

	public void setInfoTable(InformationTable infoTable) {
		this.infoTable = infoTable;
	}

	/**
	 * Does nothing before the first query; afterwards it acts on the executor of the latest
	 * createResultTable call.
	 */
	public void cancelQuery() {
		if (executor != null)
			this.executor.cancelQuery();
	}

	/**
	 * Only stored here; starts at 0.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
