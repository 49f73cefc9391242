package org.eclipse.nebula.widgets.opal.switchbutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Stand-in for Nebula Opal's SwitchButton (not on Maven Central): a clickable Yes/No switch
 * followed by its text. A click toggles it and notifies the selection listeners.
 */
public class SwitchButton extends Canvas {

	private static final int GAP = 8;
	private String textForSelect = "On";
	private String textForUnselect = "Off";
	private String text = "";
	private boolean selection;

	public SwitchButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseUp, e -> {
			setSelection(!selection);
			Event event = new Event();
			event.widget = this;
			notifyListeners(SWT.Selection, event);
		});
	}

	private Point switchSize(GC gc) {
		Point a = gc.textExtent(textForSelect);
		Point b = gc.textExtent(textForUnselect);
		return new Point(Math.max(a.x, b.x) * 2 + GAP, Math.max(a.y, b.y) + 4);
	}

	private void paint(GC gc) {
		Point sw = switchSize(gc);
		gc.setBackground(getDisplay().getSystemColor(selection ? SWT.COLOR_DARK_GREEN : SWT.COLOR_DARK_GRAY));
		gc.fillRoundRectangle(0, 0, sw.x, sw.y, 6, 6);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		String state = selection ? textForSelect : textForUnselect;
		gc.drawText(state, (sw.x - gc.textExtent(state).x) / 2, 2, true);
		gc.setForeground(getForeground());
		gc.drawText(text, sw.x + GAP, 2, true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		try {
			Point sw = switchSize(gc);
			Point t = gc.textExtent(text);
			return new Point(sw.x + GAP + t.x + 2, Math.max(sw.y, t.y + 4));
		} finally {
			gc.dispose();
		}
	}

	public void setTextForSelect(String textForSelect) {
		this.textForSelect = textForSelect;
		redraw();
	}

	public void setTextForUnselect(String textForUnselect) {
		this.textForUnselect = textForUnselect;
		redraw();
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public boolean getSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		this.selection = selection;
		redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}
}
