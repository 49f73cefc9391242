/*
 * Dialog for creating AI subtitles for one movie. It titles the window and fills its area with
 * three guidance lines, a separator and the shared language, model and translation settings, and
 * the choices are read back through the inherited getters. A main method opens it on a new display
 * with no movie, to preview the layout.
 */
package com.brametix.whisper.dialog;

import com.brametix.entity.MovieFileEntity;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AISubtitleCreateDialog extends AISubtitleCommonDialog {
    /**
     * Create the dialog.
     */
    public AISubtitleCreateDialog(Shell parentShell, MovieFileEntity mFile) {
        super(parentShell, mFile);
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);
        this.mFile = mFile;
    }


    @Override
    protected void configureShell(Shell newShell) {
        // Sets the window title after the base shell setup.
        super.configureShell(newShell);

        newShell.setText("AI 자막 생성");

    }


    /**
     * Create contents of the dialog.
     *
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // The base area already has the dialog margins, and the one-column container stacks the
        // rows in the order they are built below.
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(1, false);
        container.setLayout(layout);

        createMessageHeadArea(container);

        createSeperator(container, "언어와 사용 모델을 선택하세요.");

        createAISubtitleSetting(container);

        return container;
    }
    
    
    @Override
    protected void createMessageHeadArea(Composite container) {


        // Each guidance line is a separate left-aligned label that grabs the full width, one per
        // row of the one-column container.
        Label lbl = new Label(container, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
        lbl.setText("▶ 속도와 정확성을 고려하여 적절한 모델을 사용하세요.");
        
        lbl = new Label(container, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
        lbl.setText("▶ 모델이 없는 경우, 다운후 진행됩니다.");

        lbl = new Label(container, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(lbl);
        lbl.setText("▶ Medium이상 모델은 속도가 느립니다.(양자화 모델 추천)");

    }


	/**
     * @wbp.parser.entryPoint
     */
    public static void main(String[] args) {
        // No movie entity is given, so only the layout can be checked. open blocks until the
        // dialog closes, because a JFace dialog blocks on open by default, and then the display is
        // disposed.
        Display display = new Display();
        Shell shell = new Shell(display);
        AISubtitleCreateDialog dlg = new AISubtitleCreateDialog(shell, null);
        dlg.open();
        display.dispose();
    }


	
}
