/*
 * Holds nine ExId constants that share the prefix "SQLBR" and carry the numbers 1 to 9, matching
 * their names. The class is abstract and has only static fields, so it is used through its
 * constants.
 */
package de.zalronix.sqlbrowser;

import de.zalronix.main.ExId;

public abstract class SqlBrID {

	private static final String prefix = "SQLBR";
	public static final ExId SQLBR0001 = new ExId(prefix, 1);
	public static final ExId SQLBR0002 = new ExId(prefix, 2);
	public static final ExId SQLBR0003 = new ExId(prefix, 3);
	public static final ExId SQLBR0004 = new ExId(prefix, 4);
	public static final ExId SQLBR0005 = new ExId(prefix, 5);
	public static final ExId SQLBR0006 = new ExId(prefix, 6);
	public static final ExId SQLBR0007 = new ExId(prefix, 7);
	public static final ExId SQLBR0008 = new ExId(prefix, 8);
	public static final ExId SQLBR0009 = new ExId(prefix, 9);
	
}
