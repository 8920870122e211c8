/*
 * Read-only JXTable, filled through its exposed DefaultTableModel, that passes every mouse click
 * to the SQLController it was built with by calling changeSQL.
 */
package de.zalronix.sqlbrowser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;

public class InformationTable extends JXTable {

	private DefaultTableModel tabModel;
	private String tableName;
	private SQLController sqlController;


	public InformationTable(final SQLController sqlController) {
		this.sqlController = sqlController;
		initialize();
	}

	private void initialize() {

		tabModel = new DefaultTableModel();
		setModel(tabModel);
		setColumnControlVisible(true);

		// Any click inside the table, with any button, reaches changeSQL.
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent mE) {
				sqlController.changeSQL();

			}
		});

		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Adds 10 pixels to the preferred width of each column the model has at this point.
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			column.setPreferredWidth(column.getWidth() + 10);
		}

		// Selection works by whole rows, several separate ranges at once, while column selection
		// stays off.
		setCellSelectionEnabled(true);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setEditable(false);

	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public DefaultTableModel getTabModel() {
		return tabModel;
	}

	/**
	 * Only replaces the field; the table keeps showing its current model until the new one is
	 * passed to setModel.
	 */
	public void setTabModel(DefaultTableModel tabModel) {
		this.tabModel = tabModel;
	}

	/**
	 * Empties the model held in tabModel, headers included; with zero columns the table shows
	 * nothing.
	 */
	public void resetTable() {
		tabModel.setColumnCount(0);
		tabModel.setRowCount(0);
	}

}
