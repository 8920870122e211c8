package de.zalronix.main;

import java.awt.Component;

import javax.swing.JOptionPane;

public abstract class ExceptionHandler {

	/**
	 * Shows an error dialog with the id and the cause's message. The parent may be null, then the
	 * dialog is centred on the screen.
	 */
	public static void displayException(final Component parent, final AnonITyXException ex) {
		JOptionPane.showMessageDialog(parent, ex.getMessage() + ": " + ex.getCause().getMessage(), ex.getMessage(),
				JOptionPane.ERROR_MESSAGE);
	}
}
