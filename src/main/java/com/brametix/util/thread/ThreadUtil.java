/*
 * Runs long work under a JFace ProgressMonitorDialog that can be cancelled, and blocks the caller
 * until the work ends. Failures become a log entry plus a warning box, and cancellation becomes an
 * info log entry.
 */
package com.brametix.util.thread;

import com.brametix.ui.AMDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadUtil {

	private static final Logger logger = LoggerFactory.getLogger(ThreadUtil.class);

	/**
	 * Runs the work off the UI thread under a cancelable progress dialog and returns when it ends.
	 * A failure of the work is logged and shown as a warning, not rethrown.
	 */
	public static void runProgressDialog(IRunnableWithProgress runnable) {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			// fork=true runs the work on a separate thread while the dialog keeps the event loop
			// going; cancelable=true shows the Cancel button.
			dialog.run(true, true, runnable);
		} catch (InvocationTargetException e) {
			// Unwraps the work's own exception so the log and the box show the real cause.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			logger.error("작업중 오류", cause);
			// String.valueOf keeps a null message from failing and shows it as "null".
			AMDialog.warning("오류", String.valueOf(cause.getMessage()));
		} catch (InterruptedException e) {
			logger.info("작업 취소");
		}
	}
}
