/*
 * One shared pure-blue SWT color, created when the class loads.
 */
package com.brametix.ui;

import org.eclipse.swt.graphics.Color;

public class AMColor {

	public static final Color COLOR_BLUE = new Color(0, 0, 255);
}
