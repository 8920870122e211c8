/*
 * Builds a Nimbus-styled connection dialog with a database type box (MySQL, Oracle, MSSQL), an
 * editable URL box, user and password fields and a Connect button. Changing the type calls
 * actionPerformed, which refills the URL box from connections.txt with the lines that match the
 * type, then puts a template URL for that type on top and selects it. saveURL adds the current URL
 * to that file unless the exact line is already there. Enter in the password field clicks Connect,
 * though this class attaches no listener to Connect itself; addServer hangs URLs under a given
 * tree node.
 */
package de.zalronix.sqlbrowser;

import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import de.zalronix.images.ImageLocation;
import de.zalronix.main.AnonITyXException;
import de.zalronix.main.ExceptionHandler;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One instance listens to its own widgets: key events from the password field and actions from the
 * type box.
 */
public class LoginDialog implements KeyListener, ActionListener {

	private JDialog loginDialog;
	private JPanel loginPanel;
	private JLabel lbUrl;
	private JLabel lbUser;
	private JLabel lbPass;
	private JLabel lbDatabase;
	private JTextField txUser;
	private JComboBox cbUrl;
	private JPasswordField passwordField;
	private JButton connectBtn;

	private JComboBox dbBox;
	private DefaultComboBoxModel boxModel;
	private Object selectedItem;

	private DefaultMutableTreeNode serverNode;
	private DefaultMutableTreeNode dataBaseNode;
	private DefaultMutableTreeNode tableNode;

	/**
	 * Set once by getFile and reused afterwards.
	 */
	private File file;
	private FileReader fileReader;
	private FileWriter fileWriter;

	public LoginDialog() {
		initialize();
	}

	private void initialize() {

		try {
			// Sets the look and feel globally before any widget below is created, so all of them
			// are built with Nimbus.
			UIManager.setLookAndFeel(new NimbusLookAndFeel());
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}

		// loadURL and setURL compare against these exact names, ignoring case.
		String[] systems = { "MySQL", "Oracle", "MSSQL" };

		lbDatabase = new JLabel("Database : ");
		dbBox = new JComboBox(systems);
		lbUrl = new JLabel("URL :");
		lbUser = new JLabel("User :");
		lbPass = new JLabel("Password :");
		cbUrl = new JComboBox();
		boxModel = new DefaultComboBoxModel();
		cbUrl.setModel(boxModel);
		// Editable, so getSelectedItem also returns a URL typed in by hand, which saveURL then
		// stores.
		cbUrl.setEditable(true); 
		loginPanel = new JPanel();
		txUser = new JTextField();
		passwordField = new JPasswordField();
		connectBtn = new JButton("Connect");
		// The icon is looked up relative to the de/zalronix/images package on the class path.
		connectBtn.setIcon(new ImageIcon(ImageLocation.class.getResource("connect.png")));
		// Only the password field gets the Enter shortcut; Enter in the other fields does nothing
		// here.
		passwordField.addKeyListener(this);
		
		

		GridBagLayout gridBag = new GridBagLayout();
		// Label column 0 keeps its preferred width; the fields span columns 1 to 4 and take the
		// extra width, while Connect sits alone in column 2 of the last row.
		gridBag.columnWeights = new double[] { 0, 1, 0, 1, 0.5 };
		loginPanel.setLayout(gridBag);
		
		loginPanel.add(lbDatabase, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		loginPanel.add(dbBox, new GridBagConstraints(1, 0, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		loginPanel.add(lbUrl, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		loginPanel.add(cbUrl, new GridBagConstraints(1, 1, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		loginPanel.add(lbUser, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		loginPanel.add(txUser, new GridBagConstraints(1, 2, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		loginPanel.add(lbPass, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		loginPanel.add(passwordField, new GridBagConstraints(1, 3, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		loginPanel.add(connectBtn, new GridBagConstraints(2, 4, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		loginPanel.setBorder(new LineBorder(Color.BLACK));

		loginDialog = new JDialog();
		loginDialog.add(loginPanel);
		loginDialog.setSize(600, 300);
		loginDialog.setTitle("Set connection");
		// A null parent centers the dialog on the screen.
		loginDialog.setLocationRelativeTo(null);


		// Nothing is loaded here, so the URL box stays empty until the type changes or loadURL and
		// setURL are called.
		dbBox.addActionListener(this);
	}

	protected void saveURL() {
		try {
			fileReader = new FileReader(getFile());
			BufferedReader br = new BufferedReader(fileReader);
			
			String line;
			Vector<String> lines = new Vector<String>();
			while((line = br.readLine()) != null) {lines.add(line);}
			br.close();
			fileReader.close();
			
			// true opens the file in append mode, so lines already saved are kept.
			fileWriter = new FileWriter(getFile(), true);
			if(!lines.contains(cbUrl.getSelectedItem().toString())) fileWriter.append(cbUrl.getSelectedItem().toString() + "\n");
			fileWriter.flush();
			fileWriter.close();

		} catch (FileNotFoundException e) {
			ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0006, e));
		} catch (IOException e) {
			ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0009, e));
		}
		
		
		
		
	}
	
	protected void loadURL(){
		try {
			// Cleared first, so each call lists only the file's matching lines instead of adding
			// to the previous list.
			boxModel.removeAllElements();
			fileReader = new FileReader(getFile());
			BufferedReader br = new BufferedReader(fileReader);
			
			String line;
			while((line = br.readLine()) != null) {
				// The type name in lower case is matched as a substring anywhere in the line, so
				// "oracle" matches "jdbc:oracle:thin:@host:1521", and a line containing "mysql"
				// anywhere, even in a host name, is listed under MySQL.
				String selected = dbBox.getSelectedItem().toString().toLowerCase();
				
				// MSSQL URLs are identified by the "sqlserver" driver prefix
				if(selected.equalsIgnoreCase("MSSQL")) {
					if(line.contains("sqlserver")) boxModel.addElement(line);
				} else {
					if(line.contains(selected))boxModel.addElement(line);
				}
				
				
			}
			br.close();
			fileReader.close();
		} catch (FileNotFoundException e) {
			ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0006, e));
		} catch (IOException e) {
			ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0009, e));
		}
	}
	
	/**
	 * Records the chosen type in selectedItem, puts the template URL for it at index 0 and selects
	 * it, so the URL box shows the template.
	 */
	protected void setURL() {
		selectedItem = getDbBox().getSelectedItem();

		if(getDbBox().getSelectedItem().toString().equalsIgnoreCase("MySQL")) {
			getCbUrl().insertItemAt("jdbc:mysql://server:port", 0);
		} else if(getDbBox().getSelectedItem().toString().equalsIgnoreCase("Oracle")) {
			getCbUrl().insertItemAt("jdbc:oracle:thin:@server:port", 0);
		} else if(getDbBox().getSelectedItem().toString().equalsIgnoreCase("MSSQL")) {
			getCbUrl().insertItemAt("jdbc:sqlserver://server:port", 0);
		}
		
		getCbUrl().setSelectedIndex(0);
	}

	/**
	 * Labels the new child with the URL box's current selection; both overloads replace
	 * serverNode, so getServerNode returns the node added last.
	 */
	protected void addServer(DefaultMutableTreeNode treeNode) {

		serverNode = new DefaultMutableTreeNode(boxModel.getSelectedItem());
		treeNode.add(serverNode);

	}
	
protected void addServer(DefaultMutableTreeNode treeNode, String url) {
		
		serverNode = new DefaultMutableTreeNode(url);
		treeNode.add(serverNode);
		
	}


	@Override
	public void keyPressed(KeyEvent e) {
		// doClick fires the Connect button's action listeners just as a mouse click would.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			connectBtn.doClick();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Order matters: loadURL clears and refills the box first, so the template from setURL
		// ends up as the single first entry above the saved URLs; calling setURL alone again would
		// stack another template on top.
		loadURL();
		setURL();
	}

	
	// ########### Getter / Setter ###########

	public JDialog getLoginDialog() {
		return loginDialog;
	}

	public void setLoginDialog(JDialog loginDialog) {
		this.loginDialog = loginDialog;
	}

	public JTextField getTxUser() {
		return txUser;
	}

	public void setTxUser(JTextField txUser) {
		this.txUser = txUser;
	}

	public JPasswordField getPasswordField() {
		return passwordField;
	}

	public void setPasswordField(JPasswordField passwordField) {
		this.passwordField = passwordField;
	}

	public JButton getConnectBtn() {
		return connectBtn;
	}

	public void setConnectBtn(JButton connectButton) {
		this.connectBtn = connectButton;
	}

	public DefaultMutableTreeNode getServerNode() {
		return serverNode;
	}

	public void setServerNode(DefaultMutableTreeNode serverNode) {
		this.serverNode = serverNode;
	}

	public DefaultMutableTreeNode getDataBaseNode() {
		return dataBaseNode;
	}

	public void setDataBaseNode(DefaultMutableTreeNode dataBase) {
		this.dataBaseNode = dataBase;
	}

	public DefaultMutableTreeNode getTableNode() {
		return tableNode;
	}

	public void setTableNode(DefaultMutableTreeNode tableNode) {
		this.tableNode = tableNode;
	}

	public JComboBox getDbBox() {
		return dbBox;
	}

	public void setDbBox(JComboBox dbBox) {
		this.dbBox = dbBox;
	}

	/**
	 * The type last recorded by setURL, null until setURL first runs.
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Object selectedItem) {
		this.selectedItem = selectedItem;
	}

	/**
	 * Creates the File lazily in the working directory, as an empty file if missing; if creation
	 * fails the error is shown and the File is still returned, so later reads fail with
	 * FileNotFoundException, which saveURL and loadURL report.
	 */
	public File getFile() {
		if(file == null) {
			file = new File("connections.txt");
			if(!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0008, e));
				}
			}
		}
		return file;
	}

	public JComboBox getCbUrl() {
		return cbUrl;
	}

	public void setCbUrl(JComboBox cbUrl) {
		this.cbUrl = cbUrl;
	}

	/**
	 * Opens a reader only while the field is null; saveURL and loadURL assign and close their own
	 * readers in this same field, so after either has run this returns that closed reader.
	 */
	public FileReader getFileReader() {
		if(fileReader == null) {
			try {
				fileReader = new FileReader(getFile());
			} catch (FileNotFoundException e) {
				ExceptionHandler.displayException(SQLMainFrame.instance, new AnonITyXException(SqlBrID.SQLBR0006, e));
			}
		}
		return fileReader;
	}
	
	
	
}
