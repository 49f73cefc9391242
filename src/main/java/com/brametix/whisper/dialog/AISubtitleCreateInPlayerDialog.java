/*
 * Modal dialog that lets the user choose which stretch of a movie AI subtitles are made for:
 * either the marked timeline range, or a number of minutes counted from the current playback
 * position. The language and model rows come from the parent class. The constructor fetches
 * timelineInfo once; its y value, the total marked seconds, decides whether the timeline option
 * may be used at all. The chosen type is saved to the subtitle config on every combo change and
 * restored when the dialog area is built. Callers read getExtractType and getDurationMin once the
 * dialog is closed.
 */
package com.brametix.whisper.dialog;

import com.brametix.conf.ConfigManager;
import com.brametix.entity.MovieFileEntity;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.whisper.subtitle.WhisperHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class AISubtitleCreateInPlayerDialog extends AISubtitleCommonDialog {
	
	/**
	 * Each constant carries the text the combo shows for it; only name() is saved to the config,
	 * so renaming a constant loses saved choices.
	 */
	public enum SubtitleExtractType {
		Timeline("마크된 타임라인 구간"),
		Manaual("현 재생시점부터 추출(분)시간 지정");
		String disp;
		SubtitleExtractType(String disp) {
			this.disp = disp;
		}
		public String getDisp() {
			return disp;
		}
	}

	/**
	 * Minutes to extract in manual mode. It seeds the spinner each time the detail row is rebuilt,
	 * so a value survives switching types back and forth.
	 */
	int durationMin = 3;
	/**
	 * Row under the combo whose children are thrown away and recreated by extractDetailComp()
	 * whenever the type changes.
	 */
	Composite extractDetailComp;
	SubtitleExtractType extractType = SubtitleExtractType.Timeline;
	/**
	 * x is shown as a count and y as total seconds of the marked ranges; y must be above zero for
	 * Timeline to be allowed.
	 */
	Point timelineInfo = null;
	/**
	 * Create the dialog.
	 * @param parentShell
	 * @param mFile
	 */
	public AISubtitleCreateInPlayerDialog(Shell parentShell,MovieFileEntity mFile) {
		super(parentShell,mFile);
		// No SWT.RESIZE, so the shell keeps its computed size; PRIMARY_MODAL blocks the parent
		// window while open.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);
		timelineInfo = WhisperHelper.getTimelineInfo(mFile);
	}

	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("AI 자막 구간 생성");
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);

		createMessageHeadArea(container);
		createSeperator(container,"구간 추출 방법 또는 시간(분)을 선택하세요.");
		Composite extractTypeComp = new Composite(container,SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(extractTypeComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(extractTypeComp);
		
		//combo init
		Label  tLabel = new Label(extractTypeComp, SWT.RIGHT);
		tLabel.setText("자막 추출 방법 지정 ");
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(tLabel);
		
		ComboViewer extractTypeCombo = new ComboViewer(extractTypeComp, SWT.READ_ONLY);
		extractTypeCombo.setContentProvider(ArrayContentProvider.getInstance());
		extractTypeCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof SubtitleExtractType) {
					return ((SubtitleExtractType) element).getDisp();
				}
				return super.getText(element);
			}
		});
		extractTypeCombo.setInput(SubtitleExtractType.values());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(extractTypeCombo.getCombo());
		// A Timeline choice is kept only when marked seconds exist; otherwise the combo is pushed
		// back to Manaual and a warning is shown. In both cases the detail row is rebuilt and the
		// resulting type is written to the config.
		extractTypeCombo.addSelectionChangedListener((event)->{
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			SubtitleExtractType selEextractType = (SubtitleExtractType) selection.getFirstElement();
			
			if (selEextractType == SubtitleExtractType.Timeline) {
				if (timelineInfo.y > 0) {
					extractType = selEextractType;
				}else {
					extractType = SubtitleExtractType.Manaual;
					extractTypeCombo.setSelection(new StructuredSelection(extractType));
					AMDialog.warning("선택 오류", "타임라인(구간) 정보가 존재하지 않습니다.\n시작과 종료점이 있는 타임라인을 구성해주세요.(자막 추출구간)");
				}
			}else {
				extractType = selEextractType;
			}
			extractDetailComp();
			ConfigManager.instance().subtitleConfig().ai_extractType = extractType.name();
		});
		
		// Restores the last saved type. valueOf throws on a null or unknown name, and the catch
		// turns that into Timeline.
		String extractTypeStr = ConfigManager.instance().subtitleConfig().ai_extractType;
		try {
			extractType = SubtitleExtractType.valueOf(extractTypeStr);
		}catch (Exception e){
			extractType = SubtitleExtractType.Timeline;
		}
		// A saved Timeline choice cannot be used without marked seconds, so it is overridden
		// before the detail row is first built.
		if (timelineInfo.y < 1)extractType = SubtitleExtractType.Manaual;
		// Must be created before extractDetailComp() runs, since both that call and the combo
		// listener fill this composite.
		extractDetailComp = new Composite(container,SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(extractDetailComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(extractDetailComp);
		
		extractDetailComp(); 
		// Runs after the listener is attached, so the combo shows the restored or forced type.
		extractTypeCombo.setSelection(new StructuredSelection(extractType));
		
		createSeperator(container,"언어와 사용 모델을 선택하세요.");
		createAISubtitleSetting(container);
		return container;
	}
	/**
	 * Disposes every old child first, so the row never holds both the spinner and the timeline
	 * labels. pack and layout then resize it to the new content.
	 */
	private void extractDetailComp() {
		Control[] cs = extractDetailComp.getChildren();
		for (Control c : cs) {
			c.dispose();
		}
		if (extractType == SubtitleExtractType.Manaual) {
			Label  tLabel = new Label(extractDetailComp, SWT.RIGHT);
			tLabel.setText("앞으로 몇분 ");
			GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(tLabel);
			Spinner spinner = new Spinner (extractDetailComp, SWT.NONE);
			// Manual range is limited to 1 through 30 minutes; arrows step by 1 and page keys by
			// 5.
			spinner.setMinimum(1);
			spinner.setMaximum(30);
			spinner.setSelection(durationMin);
			spinner.setIncrement(1);
			spinner.setPageIncrement(5);
			spinner.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The value is copied on every change, so it is already current when the
					// dialog closes.
					durationMin = spinner.getSelection();
				}
			});
		}else {
			Label  tLabel = new Label(extractDetailComp, SWT.RIGHT);
			tLabel.setText("마크된 타임라인(구간) 정보 ");
			GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(tLabel);

			Label  txtLabel = new Label(extractDetailComp, SWT.LEFT);
			txtLabel.setForeground(AMColor.COLOR_BLUE);
			// For y = 125 the total reads as 2 minutes 5 seconds, by way of convertSecToMinAndSec.
			txtLabel.setText(timelineInfo.x + " 구간, 총 [ "+ convertSecToMinAndSec(timelineInfo.y) + " ]");
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(txtLabel);
			
		}
		extractDetailComp.pack();
		extractDetailComp.layout(true,true);
	}
	/**
	 * Integer division splits the seconds: 125 gives 125/60 = 2 minutes and 125%60 = 5 seconds.
	 */
	public static  String convertSecToMinAndSec(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        return String.format("%d분 %d초", minutes, seconds);
    }
	
	@Override
	protected void createMessageHeadArea(Composite container) {
		Label  lbl = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
		lbl.setText("▶ 속도와 정확성을 고려하여 적절한 모델을 사용하세요.");
		lbl = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
		lbl.setText("▶ 기존 자막에 해당 구간의 자막이 대체 또는 병합 됩니다.");
		lbl = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
		lbl.setText("▶ 타임라인 마크를 사용할지, 추출 분을 직접 지정할지 선택하세요.");

	}

	public int getDurationMin() {
		return durationMin;
	}

	public SubtitleExtractType getExtractType() {
		return extractType;
	}

    /**
     * Opens the dialog on its own display with no movie file, then disposes the display after
     * open() returns.
     */
    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        AISubtitleCreateInPlayerDialog dlg = new AISubtitleCreateInPlayerDialog(shell,null);
        dlg.open();
        display.dispose();
    }
}
