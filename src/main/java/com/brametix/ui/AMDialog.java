/*
 * Shows a modal warning box with the given title and text over the default display's active shell.
 */
package com.brametix.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class AMDialog {

	public static void warning(String title, String message) {
		MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, message);
	}
}
