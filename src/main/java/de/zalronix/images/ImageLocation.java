/*
 * Empty class; its package is the lookup base for image resources like connect.png.
 */
package de.zalronix.images;

public class ImageLocation {
	
}
