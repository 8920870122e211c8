package de.zalronix.sqlbrowser;

import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Builds SQL text in the operator panel's text area. The text area itself carries the state
 * between calls, so each method parses the text left by the previous one.
 */
public class SQLController {

	private OperatorPanel operator;
	
	/**
	 * Creates a new SQL-Builder.
	 * @param operator The {@link OperatorPanel}
	 */
	public SQLController(OperatorPanel operator) {
		this.operator = operator;
	}
	
	/**
	 * Changes the sql-query corresponding to the chosen operation.
	 */
	public void changeSQL(){
		//Gewählten Befehl holen
		String selectedCommand = String.valueOf(operator.getCommandList().getSelectedValue());
		
		//Erst ab Level 3
		if(operator.getLevel()>=3){
			//Was wurde gewählt?
			
			if(selectedCommand.equalsIgnoreCase("select")){
				select();
			} else if(selectedCommand.equalsIgnoreCase("where") || selectedCommand.equalsIgnoreCase("group by") || selectedCommand.equalsIgnoreCase("order by")){
				where();
			} else if(selectedCommand.equalsIgnoreCase("update")){
				update();
			} else if(selectedCommand.equalsIgnoreCase("insert")){
				insert();
			} else if(selectedCommand.equalsIgnoreCase("alter") || selectedCommand.equalsIgnoreCase("drop") || selectedCommand.equalsIgnoreCase("add")){
				alter();
			} else if(selectedCommand.equalsIgnoreCase("delete")){
				delete();
			} else if(operator.getOldColumn() != null){
				//Text nur ersetzen, sobald es eine alte Spalte gibt.
				operator.getSqlField().setText(operator.getSqlField().getText().replace(operator.getOldColumn(), operator.getSelectedColumn()));
			}
		}
	}
	
	/**
	 * Creates a delete sql statement.
	 */
	private void delete(){
		JTextArea sqlField = operator.getSqlField();
		JTable infoTable = operator.getInfoTable();
		
		//Wenn es leer ist oder kein 'WHERE' enthält.
		if(sqlField.getText().trim().equalsIgnoreCase("") || !sqlField.getText().contains("WHERE") ){
			// The WHERE check is case-sensitive. Text without an upper-case WHERE is thrown away
			// and replaced by a fresh DELETE skeleton.
			sqlField.setText("DELETE FROM "+operator.getSelectedTable()+" WHERE");
		}
		
		//Anfang des Strings holen bis 'WHERE'
		String begin = sqlField.getText().substring(0, operator.getSqlField().getText().indexOf("WHERE")+("WHERE").length());
		
		//Neue Spalte kommt ans Ende
		int selectedRows[] = infoTable.getSelectedRows();
		// Each selected column becomes "table.col=" with the value left for the user, joined by
		// AND. For example, rows id and name give " T.id= AND T.name=". The leading space
		// separates it from WHERE.
		String selectedCols=" ";
		for(int i=0; i<selectedRows.length; i++){
			selectedCols+=operator.getSelectedTable()+"." + infoTable.getValueAt(selectedRows[i], 0)+"=";
			if(i<selectedRows.length-1)
				selectedCols+=" AND ";
		}
		
		//Das setzen
		operator.getSqlField().setText(begin+selectedCols);
		
	}
	
	/**
	 * Creates a select sql statement.
	 */
	public void select(){
				
		String selectedCommand= operator.getCommandList().getSelectedValue().toString();
		JTextArea sqlField = operator.getSqlField();
		// Text without an upper-case SELECT or FROM is first replaced by "SELECT * FROM T". begin
		// keeps SELECT plus the command length and one space, which is "SELECT " when the command
		// is select. end starts at the space before FROM. Everything in between is replaced by the
		// selected columns, e.g. "SELECT T.a, T.b FROM T".
		JTable infoTable = operator.getInfoTable();
		
		//Wenn es leer ist oder 'SELECT' oder 'FROM' fehlt.
		if(!sqlField.getText().contains("SELECT") || !sqlField.getText().contains("FROM")){
			sqlField.setText("SELECT * FROM "+operator.getSelectedTable());
		}
		
		//selectedRows holen
		int selectedRows[] = infoTable.getSelectedRows();
		
		//erster Teil des Strings
		String begin = sqlField.getText().substring(0, operator.getSqlField().getText().indexOf("SELECT")+selectedCommand.length()+1); 
		
		//zweiter Teil ab 'FROM'
		String end = sqlField.getText().substring(sqlField.getText().indexOf("FROM")-1);
		
		//Neue Spalte kommt in die Mitte
		String selectedCols="";
		for(int i=0; i<selectedRows.length; i++){
			selectedCols+=operator.getSelectedTable()+"." + infoTable.getValueAt(selectedRows[i], 0);
			if(i<selectedRows.length-1)
				selectedCols+=", ";
		}
		
		
		//Das setzen
		operator.getSqlField().setText(begin+selectedCols+end);
		
	}
	
	/**
	 * Creates a alter sql statement.
	 */
	public void alter(){
		
		String selectedCommand= operator.getCommandList().getSelectedValue().toString();
		JTextArea sqlField = operator.getSqlField();
		JTable infoTable = operator.getInfoTable();
		
		//Wenn kein 'alter' im Text steht.
		if(!sqlField.getText().contains("alter")){
			sqlField.setText("ALTER TABLE "+operator.getSelectedTable());
		}
		
		//Der Text bis zum Tabellennamen.
		String sql = sqlField.getText();
		// Cuts the text right after the first occurrence of the table name. Whatever followed is
		// rebuilt from the chosen operation.
		sql = sql.substring(0, sql.indexOf(operator.getSelectedTable())+operator.getSelectedTable().length());
		
		//Auswählen welche Operation erkannt wurde
		boolean drop = selectedCommand.equalsIgnoreCase("drop");
		boolean add = selectedCommand.equalsIgnoreCase("add");
		boolean alter = selectedCommand.equalsIgnoreCase("alter");
		boolean delete = selectedCommand.equalsIgnoreCase("delete");
		
		//Wenn add ausgewählt wurde.
		if(add){
			sql+=" ADD ";
		} else if(drop){
			//Wenn drop ausgewählt wurde
			sql+=" DROP COLUMN "+infoTable.getValueAt(infoTable.getSelectedRow(), 0);
		} else if(alter){
			//Wenn alter ausgewählt wurde
			sql+=" ALTER COLUMN "+infoTable.getValueAt(infoTable.getSelectedRow(), infoTable.getColumn("COLUMN_NAME").getModelIndex());
		} else if(delete){
			sql+=" WHERE "+infoTable.getValueAt(infoTable.getSelectedRow(), infoTable.getColumn("COLUMN_NAME").getModelIndex());
		}
		
		sqlField.setText(sql);
	}
	
	/**
	 * Creates a update sql statement.
	 */
	public void update(){
		JTextArea sqlField = operator.getSqlField();
		JTable infoTable = operator.getInfoTable();
		
		//Wenn es leer ist
		if(sqlField.getText().trim().equalsIgnoreCase("")){
			sqlField.setText("UPDATE "+operator.getSelectedTable()+" SET ");
		}
		
		//Selektierte zeile
		int selectedRow = infoTable.getSelectedRow();
		
		//Am Anfang ein SET
		if(sqlField.getText().indexOf("SET")!=-1){
			// afterSet points one past "SET", so the cut keeps "SET " with its space. Everything
			// after it is replaced by a single "table.col = ", so each call sets only one column.
			int afterSet=sqlField.getText().indexOf("SET")+("SET").length()+1;
			String sql = sqlField.getText().substring(0, afterSet);
			sql+=operator.getSelectedTable()+"."+infoTable.getValueAt(selectedRow, 0)+" = ";
			
			
			sqlField.setText(sql);
		}
	}
	
	/**
	 * Creates a insert sql statement.
	 */
	public void insert(){
	
		JTextArea sqlField = operator.getSqlField();
		JTable infoTable = operator.getInfoTable();
		
		
		
		//selectedRows holen
		int selectedRows[] = infoTable.getSelectedRows();
		
		// begin keeps the text through the table name plus one more character. Text without
		// "INSERT INTO table " is replaced by that skeleton first.
		String selectedTable = operator.getSelectedTable();
		if(!sqlField.getText().contains("INSERT INTO "+selectedTable+" ")){
			sqlField.setText("INSERT INTO "+selectedTable+" ");
		}
		
		//erster Teil des Strings bis zum Tabellennamen
		String begin = sqlField.getText().substring(0, operator.getSqlField().getText().indexOf(selectedTable)+selectedTable.length()+1);
		
		//Auf dem Rest fehlt noch the "(" 
		begin += "(";
		
		String mid = " VALUES (";
		String end = ")";
				
		//Neue Spalte kommt in die Mitte
		String selectedCols="";
		// mid gains one comma per gap between columns, leaving empty value slots. For example,
		// columns a, b and c give "(a,b,c) VALUES (,,)".
		for(int i=0; i<selectedRows.length; i++){
			selectedCols+=infoTable.getValueAt(selectedRows[i], 0);
			if(i<selectedRows.length-1){
				selectedCols+=",";
				mid+=",";
			}
		}
		
				
		
		//Das setzen
		operator.getSqlField().setText(begin+selectedCols+")"+mid+end);
		
		
	}
	
	/**
	 * Creates a where sql statement.
	 */
	public void where(){
		setSQLStatement();
	}
	
	/**
	 * Creates a order sql statement.
	 */
	public void order(){
		setSQLStatement();
	}
	
	/**
	 * Creates a group sql statement.
	 */
	public void group(){
		setSQLStatement();
	}
	
	/**
	 * Appends the selected command and column to the sql statement.
	 */
	private void setSQLStatement(){
		String selectedCommand= operator.getCommandList().getSelectedValue().toString();
		JTextArea sqlField = operator.getSqlField();
		JTable infoTable = operator.getInfoTable();
		
		//Aktuelle Spalte setzen
		operator.setSecondOldColumn(operator.getSecondSelectedColumn());
		
		
		//Selektierte zeile
		int selectedRow = infoTable.getSelectedRow();
		
		//Aktueller Text
		String text = sqlField.getText();
		
		// If the command already occurs in the text (case-sensitive), everything after it plus one
		// space is cut off. Repeated picks therefore swap the column rather than add another.
		// Otherwise the command is appended once.
		String sql=text;
		
		//Steht 'selectedCommand' schon im Text. Wenn nicht, wird er hinzugefügt.
		if(!text.contains(selectedCommand)){
			sql+=" "+selectedCommand+" ";
		} else {
			//Hinter command abschneiden
			sql = sql.substring(0, sql.indexOf(selectedCommand)+selectedCommand.length()+1);
		}
		//Spalte anhängen
		sql+=operator.getSelectedTable()+"."+infoTable.getValueAt(selectedRow, 0).toString();
		operator.getSqlField().setText(sql);
		
	}
	
	
}
