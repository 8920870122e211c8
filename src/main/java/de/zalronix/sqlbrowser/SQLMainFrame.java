package de.zalronix.sqlbrowser;

import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import de.zalronix.images.ImageLocation;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * SQLMainFrame ermöglicht die Verbindung und Verwaltung von Datenbanken mit Hilfe einer SQL-Workbench.
 * 
 * Startparameter: URL, Benutzername, Passwort, Datenbankname, Datenbankanhang, Host.
 *
 */
public class SQLMainFrame {
	/**
	 * Workbench-Fenster der SQLMainFrame.
	 * 
	 */
	public static JFrame instance;
	
	/**
	 * Panel zur Verwaltung der Datenbanken.
	 * 
	 * @see TreePanel
	 */
	private TreePanel treePanel;
	
	/**
	 * Workbench-Fenster der SQLMainFrame.
	 * 
	 * @see instance
	 */
	private JFrame frame;
	
	/**
	 * JsplitPane zum Verschieben von Fenstern.
	 * 
	 * @see treePanel
	 * @see operatorPanel
	 */
	private JSplitPane mainSplitPane;
	
	/**
	 * Horizontale Menüleiste.
	 * 
	 */
	private JMenuBar menuBar;
	
	/**
	 * Panel zur Ausführung von Befehlen für Tabellen.
	 * 
	 */
	private OperatorPanel operatorPanel = new OperatorPanel();
	
	/**
	 * Befehl ausführen.
	 * 
	 */
	private JButton btCommit;
	
	/**
	 * Aktuellen Befehl abbrechen.
	 * 
	 */
	private JButton btStop;
	
	/**
	 * Gesamtes SQL-Statement löschen.
	 * 
	 */
	private JButton btClear;
	
	/**
	 * Alles Neuladen.
	 * 
	 */
	private JButton btRefresh;
	
	/**
	 * 
	 * Konstruktor - Erhält sechs Strings, um direkt Datenbanken zu bearbeiten.
	 * Fehlt einer davon, wird die Workbench ohne Verbindung gestartet.
	 * 
	 * @param url URL der Datenbank
	 * @param user Benutzername
	 * @param password Passwort
	 * @param database Datenbankname
	 * @param dbappendix Datenbankanhang
	 * @param host Host
	 */
	public SQLMainFrame(String url, String user, String password, String database, String dbappendix, String host) {
		
		// If any value is missing, the workbench starts without a connection. This path skips the
		// title, the close listener and DISPOSE_ON_CLOSE, so the frame keeps EXIT_ON_CLOSE from
		// initialize.
		if(url == null || user == null || password == null || database == null || dbappendix == null || host == null){
			treePanel = new TreePanel(operatorPanel);
			initialize();
			
			instance = frame;
			return;
		}
		
		// treePanel must exist before initialize, which places its scroll pane and builds the menu
		// bar from its buttons.
		treePanel = new TreePanel(url, user, password, database, dbappendix, host, operatorPanel);
		
		
		initialize();
		frame.setSize(1000, 600);
		frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
		// Disposing on close lets windowClosed fire, where all connections are closed. With
		// EXIT_ON_CLOSE the JVM would exit before that event.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setTitle("SQL-Workbench");
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent arg0) {
				try {
					treePanel.getConnector().closeAllConnections();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		frame.setLocationRelativeTo(null);	//Mittig auf dem Bildschirm
		frame.setVisible(true);
	}
	
		
	/**
	 * Initialisiert Aussehen und Größe des SQLMainFrames mit Hilfe der Nimbus-LookAndFeel.
	 * 
	 * @see NimbusLookAndFeel
	 */
	private void initialize() {
		// Only components created after this call get Nimbus directly. operatorPanel is built
		// earlier and is switched over here. If the look and feel fails, the error is printed and
		// the default is kept.
		try {
			UIManager.setLookAndFeel(new NimbusLookAndFeel());
		} catch (UnsupportedLookAndFeelException ex) {
			ex.printStackTrace();
		}
		SwingUtilities.updateComponentTreeUI(operatorPanel);
		mainSplitPane = new JSplitPane();
		mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		mainSplitPane.setLeftComponent(treePanel.getTreeScrollPane());
		mainSplitPane.setRightComponent(operatorPanel);
		mainSplitPane.setResizeWeight(0.2);
		
		frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(mainSplitPane);
		frame.setSize(1000, 600);
		frame.setVisible(true);
		
		// A proportional divider location only takes effect once the pane has a size, so it is set
		// after setVisible. The resize weight of 0.2 gives the left side 20% of any extra width.
		mainSplitPane.setDividerLocation(0.3);
		frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
		frame.setLocationRelativeTo(null);	//Mittig auf dem Bildschirm
		frame.setJMenuBar(getJMenuBar());
	}
	
	/**
	 * Argumente in folgender Reihenfolge:
	 * 		URL Benutzername Passwort Datenbankname Datenbankanhang Host
	 * Ohne Argumente wird die Workbench ohne Verbindung gestartet.
	 * 
	 * @param args Verbindungsdaten
	 */
	public static void main(String[] args){
		// With no arguments the workbench starts without a connection. Any other call needs all
		// six values, or args[5] throws ArrayIndexOutOfBoundsException.
		if(args.length <= 0){
			new SQLMainFrame(null, null, null, null, null, null);
		} else {
			new SQLMainFrame(args[0], args[1], args[2], args[3], args[4], args[5]);		
		}
	}
	
	/**
	 * Setzt die Menüleiste mit BtDisconnect, BtNewConnect, BtRefresh, BtCommit, BtStop und BtClear zusammen und 
	 * gibt sie weiter.
	 * 
	 * @return Gesamt Menüleiste mit designierten Buttons
	 */
	public JMenuBar getJMenuBar(){
		// Built once and cached, so later calls return the same bar and buttons.
		if(menuBar == null){
			menuBar = new JMenuBar();
			menuBar.add(treePanel.getNewConnBtn());
			menuBar.add(treePanel.getDisconnBtn());
			menuBar.add(treePanel.getRefreshBt());
			menuBar.add(new JSeparator(JSeparator.VERTICAL));
			
			menuBar.add(getBtCommit());
			menuBar.add(getBtStop());
			menuBar.add(getBtClear());

		}
		return menuBar;
	}
	
	
	/**
	 * Der Button "Execute" wird gesetzt und mit dem TreePanel als Listener versehen (Aktion "commit").
	 * 
	 * @return btCommit Button mit angefügtem Bild, ToolTipp und Aktion
	 */
	public synchronized JButton getBtCommit() {
		// All three buttons share treePanel as listener, which tells them apart by the action
		// commands "commit", "stop" and "clear".
		if (btCommit == null) {
			btCommit = new JButton();
			btCommit.setIcon(new ImageIcon(ImageLocation.class.getResource("exec.png")));
			btCommit.setToolTipText("Execute");
			btCommit.setActionCommand("commit");
			btCommit.addActionListener(treePanel);
		}
		return btCommit;
	}
	
	/**
	 * Der Button "Cancel query" wird gesetzt und mit dem TreePanel als Listener versehen (Aktion "stop").
	 * 
	 * @return btStop Button mit angefügtem Bild, ToolTipp und Aktion
	 */
	public JButton getBtStop() {
		if (btStop == null) {
			btStop = new JButton();
			btStop.setIcon(new ImageIcon(ImageLocation.class.getResource("stop_sign.png")));
			btStop.setToolTipText("Cancel query");
			btStop.setActionCommand("stop");
			btStop.addActionListener(treePanel);
		}
		return btStop;
	}
	
	/**
	 * Der Button "Clear SQL" wird gesetzt und mit dem TreePanel als Listener versehen (Aktion "clear").
	 * @return btClear Button mit angefügtem Bild, ToolTipp und Aktion 
	 */
	public JButton getBtClear() {
		if (btClear == null) {
			btClear = new JButton();
			btClear.setIcon(new ImageIcon(ImageLocation.class.getResource("gnome_edit_delete.png")));
			btClear.setToolTipText("Clear SQL");
			btClear.setActionCommand("clear");
			btClear.addActionListener(treePanel);
		}
		return btClear;
	}

}
