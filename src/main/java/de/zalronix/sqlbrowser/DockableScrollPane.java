/*
 * Scroll pane that the vldocking DockingDesktop can dock directly, identified by the DockKey
 * passed at construction.
 */
package de.zalronix.sqlbrowser;

import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.Component;

import javax.swing.JScrollPane;

public class DockableScrollPane extends JScrollPane implements Dockable{
	
	DockKey key;
	
	public DockableScrollPane(final Component comp, final DockKey key) {
		super(comp);
		this.key = key;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public DockKey getDockKey() {
		return key;
	}

}
