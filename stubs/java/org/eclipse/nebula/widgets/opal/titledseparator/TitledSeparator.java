package org.eclipse.nebula.widgets.opal.titledseparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for Nebula Opal's TitledSeparator (not on Maven Central): its text followed, or
 * preceded, by a horizontal line.
 */
public class TitledSeparator extends Canvas {

	private String text = "";
	private int alignment = SWT.LEFT;

	public TitledSeparator(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
	}

	private void paint(GC gc) {
		Point size = getSize();
		Point t = gc.textExtent(text);
		int x = alignment == SWT.RIGHT ? size.x - t.x : 0;
		gc.drawText(text, x, 0, true);
		int y = t.y / 2;
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		if (alignment == SWT.RIGHT) {
			gc.drawLine(0, y, x - 5, y);
		} else {
			gc.drawLine(t.x + 5, y, size.x, y);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		try {
			Point t = gc.textExtent(text);
			return new Point(wHint == SWT.DEFAULT ? t.x + 20 : wHint, t.y + 2);
		} finally {
			gc.dispose();
		}
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
		redraw();
	}
}
