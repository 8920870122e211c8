package de.zalronix.sqlbrowser;

import de.zalronix.images.ImageLocation;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * TreeRenderer zeichnet die Knoten des Datenbankbaums mit passendem Icon.
 * 
 *
 */
public class TreeRenderer extends DefaultTreeCellRenderer{

	/**
	 * Liefert ein Panel mit Text und Icon des Knotens.
	 * 
	 * @param tree Der Baum
	 * @param value Der darzustellende Knoten
	 * @param selected Ob der Knoten selektiert ist
	 * @param expanded Ob der Knoten aufgeklappt ist
	 * @param leaf Ob der Knoten ein Blatt ist
	 * @param row Zeile des Knotens
	 * @param hasFocus Ob der Knoten den Fokus hat
	 * @return objPane (JPanel) mit Label
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		// alle sachen die man braucht
		JLabel label = new JLabel();
		// Assumes every node is a DefaultMutableTreeNode. Any other node type throws
		// ClassCastException.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
		// A new panel and label are built on every call. Only the selection colours are taken from
		// DefaultTreeCellRenderer.
		JPanel objPane = new JPanel();
		objPane.add(label);
		
		// text ins label setzen
		label.setText(node.toString());
				
		//wenn markiert..
		if(selected){
			
			//Hintergrund setzen
			objPane.setOpaque(true);
			objPane.setBackground(backgroundSelectionColor);
			label.setForeground(textSelectionColor);
		} else {
			// Unselected cells stay transparent so the tree background shows through.
			objPane.setOpaque(false);
		}
		
		//Label Images Setzen
		ImageIcon icon=null;
		// The icon is chosen by depth: 0 server, 1 connection, 2 database, 3 table. Deeper nodes
		// are returned as text only.
		if((node.getLevel()==0)){
			//Server
			icon = new ImageIcon(ImageLocation.class.getResource("server-database-icon-small.png"));
		} else if(node.getLevel()==1){
			//Connection
			icon = new ImageIcon(ImageLocation.class.getResource("server-database-icon-small.png"));
		}else if(node.getLevel()==2){
			//Datenbank
			icon = new ImageIcon(ImageLocation.class.getResource("database-medium-icon.png"));
		}else if(node.getLevel()==3){
			//Tabelle
			icon = new ImageIcon(ImageLocation.class.getResource("database-table-icon-small.png"));
		}else {
			return objPane;
		}
		label.setIcon(icon);
		
	
		return objPane;
	}
	
}
