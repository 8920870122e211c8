/*
 * JXTable for query results, with a column control, row-wise selection and its own
 * DefaultTableModel that callers fill and can swap.
 */
package de.zalronix.sqlbrowser;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;

public class ResultTable extends JXTable {

	private DefaultTableModel tabModel;

	public ResultTable() {
		initialize();
	}
	

	/**
	 * Columns fill the table width at first; createResultTable switches this off once rows arrive.
	 */
	private void initTable() {
		tabModel = new DefaultTableModel();
		setModel(tabModel);
		setColumnControlVisible(true);

		setCellSelectionEnabled(true);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			column.setPreferredWidth(column.getWidth() + 10);
		}
	}

	private void initialize() {
		initTable();
	}


	public DefaultTableModel getTabModel() {
		return tabModel;
	}

	/**
	 * Stores the model only; setModel must also be called for the table to show it, as
	 * createResultTable does.
	 */
	public void setTabModel(DefaultTableModel tabModel) {
		this.tabModel = tabModel;
	}
}
