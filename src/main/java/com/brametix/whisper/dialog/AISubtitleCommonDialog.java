/*
 * Builds the shared form of the AI subtitle dialogs: a spoken-language picker with a detect
 * button, a Whisper model picker, and two Yes/No switches for Korean translation and for also
 * making an original-language subtitle. Subclasses supply the heading through
 * createMessageHeadArea and call createSeperator and createAISubtitleSetting from their dialog
 * area. The two pickers load their start values from the subtitle config and write each accepted
 * choice back to it, while the two switches only set fields. Listeners on both pickers share
 * langType and modelType, and callers read the final choices through the getters.
 */
package com.brametix.whisper.dialog;

import com.brametix.conf.ConfigManager;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;
import com.brametix.ui.AMDialog;
import com.brametix.whisper.subtitle.WhisperService;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.nebula.widgets.opal.titledseparator.TitledSeparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class AISubtitleCommonDialog extends Dialog {

    /**
     * Start values: createAISubtitleSetting replaces langType and modelType with the config
     * values, while korTrans and orgSrtKeep give the switches their first state.
     */
    protected LanguageType langType = LanguageType.Japanese;
    protected WhisperModelType modelType = WhisperModelType.Small;
    protected boolean korTrans = true;
    protected boolean orgSrtKeep = false;
    /**
     * Movie passed to language detection; it can be null, because the create dialog's preview
     * entry point passes null.
     */
    protected MovieFileEntity mFile = null;

    public AISubtitleCommonDialog(Shell parentShell, MovieFileEntity mFile) {
        super(parentShell);
        // Primary-modal, so input to the parent shell is blocked while this dialog is open;
        // without SWT.RESIZE the user cannot resize the window.
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);
        this.mFile = mFile;
    }

    /**
     * Subclasses put their own explanatory lines above the settings here.
     */
    protected abstract void createMessageHeadArea(Composite container);

    /**
     * Adds a titled separator with left-aligned text; it grabs horizontal space only, so it stays
     * one row high.
     */
    protected void createSeperator(Composite container, String msg) {
        TitledSeparator separator = new TitledSeparator(container, SWT.NONE);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        separator.setText(msg);
        separator.setAlignment(SWT.LEFT);
    }

    /**
     * Builds three rows in container, each a sub-composite whose first cell is a 200-pixel
     * right-aligned label so the controls line up in one column. Order matters: each picker's
     * listener is attached before its config value is applied, so applying the value stores it
     * again and runs the checks, and the language-to-model listener is attached only after both
     * pickers have their start values.
     */
    protected void createAISubtitleSetting(Composite container) {

        Composite langComp = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).margins(2, 2).applyTo(langComp);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(langComp);

        Label label = new Label(langComp, SWT.RIGHT);
        label.setText("영상에서 사용되는 언어 ");
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label);

        final ComboViewer langCombo = new ComboViewer(langComp, SWT.READ_ONLY);
        langCombo.setContentProvider(ArrayContentProvider.getInstance());
        langCombo.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof LanguageType) {
                    return ((LanguageType) element).getLabel();
                }
                return super.getText(element);
            }
        });
        // Offers only the languages from LanguageType.supportTrans(); the label provider shows
        // each one's getLabel text.
        langCombo.setInput(LanguageType.supportTrans());
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(langCombo.getCombo());

        langCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();

                // Stores the choice both in the field and in the shared subtitle config, and the
                // config value is what the next call of this method starts from.
                langType = (LanguageType) selection.getFirstElement();
                ConfigManager.instance().subtitleConfig().ai_langType=langType.name();
            }
        });
        String langTypeStr = ConfigManager.instance().subtitleConfig().ai_langType;
        // valueOf throws for a null config value or for a name that is not a constant, and in
        // either case the language falls back to Japanese.
        try {
            langType = LanguageType.valueOf(langTypeStr);
        } catch (Exception e) {
            langType = LanguageType.Japanese;
        }
        // setSelection notifies the listener above, so the resolved value, including the Japanese
        // fallback, is written back to the config.
        langCombo.setSelection(new StructuredSelection(langType));
       
        
        
        Button detectButton = new Button(langComp, SWT.PUSH);

        detectButton.setText("언어 감지하기");
        GridData gd_detectButton = new GridData(GridData.FILL_HORIZONTAL);
        detectButton.setLayoutData(gd_detectButton);

        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(detectButton);

        detectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Detection always uses the Small model with the other constructor options off,
                // whatever model is chosen in the dialog, and it runs inside the click handler, so
                // the dialog waits until detectLang returns.
                WhisperService ws = new WhisperService(WhisperModelType.Small, null, false, false);
                LanguageType detectLang = ws.detectLang(mFile);
                // A null result means no supported language was found, and the current choice is
                // left unchanged.
                if (detectLang != null) {
                    AMDialog.warning("언어 감지 성공",
                            "[" + detectLang.getLabel() + "] 를 감지하였습니다.\n\n해당 정보는 참고용이지 정확하지 않습니다.\n올바르게 식별되었는지 확인 해주세요.");
                    langType = detectLang;
                    // Selecting through the viewer fires both language listeners, so the config is
                    // updated and the current model is checked against the new language.
                    langCombo.setSelection(new StructuredSelection(detectLang));
                } else {
                    AMDialog.warning("언어 감지 실패", "언어를 감지할수 없거나, 지원되지 않는 언어입니다.");
                }
            }
        });
        
        
        
        Composite modelComp = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(modelComp);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(modelComp);

        label = new Label(modelComp, SWT.RIGHT);
        label.setText("AI 분석 모델(Whisper) ");
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label);

        final ComboViewer modelCombo = new ComboViewer(modelComp, SWT.READ_ONLY);
        modelCombo.setContentProvider(ArrayContentProvider.getInstance());
        modelCombo.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof WhisperModelType) {
                    return ((WhisperModelType) element).getDesc();
                }
                return super.getText(element);
            }
        });
        modelCombo.setInput(WhisperModelType.supportTypes());
        // Combo.select sends no selection event, so this only shows a first entry until the config
        // value below is applied.
        modelCombo.getCombo().select(0);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(modelCombo.getCombo());
      
        
        modelCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                WhisperModelType selModelType = (WhisperModelType) selection.getFirstElement();

                // Japanese-only models require the video language to be Japanese
                if (selModelType == WhisperModelType.LargeJp || selModelType == WhisperModelType.LargeJpQ5) {
                    if (langType != LanguageType.Japanese) {
                        AMDialog.warning("선택 오류", "일본어 영상에서만 사용하실수 있습니다. 사용언어가 일본어인지 확인해주세요.");
                        // Resetting to Small re-enters this listener with Small, which passes the
                        // check and stores Small in modelType and in the config, and the return
                        // keeps this call from storing the rejected model. For example, a
                        // non-Japanese language with LargeJp chosen ends with modelType Small.
                        modelCombo.setSelection(new StructuredSelection(WhisperModelType.Small));
                        return;
                    }

                }

                modelType = selModelType;
                ConfigManager.instance().subtitleConfig().ai_modelType=modelType.name();
            }
        });
        
        
        String modelTypeStr = ConfigManager.instance().subtitleConfig().ai_modelType;
        try {
        	modelType = WhisperModelType.valueOf(modelTypeStr);
        } catch (Exception e) {
        	modelType = WhisperModelType.Small;
        }
        // The listener is already attached, so a saved Japanese-only model paired with a saved
        // non-Japanese language is caught here: the warning shows and Small replaces the saved
        // model.
        modelCombo.setSelection(new StructuredSelection(modelType));

        // A language chosen or detected later runs the model check again, so a Japanese-only model
        // never stays with another language.
        langCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Reselecting the current model leaves it unchanged when it passes. Its only
                // effect is to rerun the Japanese check against the langType that the first
                // language listener has already set, because the listeners run in the order they
                // were added.
                modelCombo.setSelection(new StructuredSelection(modelType));
            }
        });
        
        Composite transComp = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(2, 2).applyTo(transComp);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(transComp);

        // The empty label fills the 200-pixel first column so the switch lines up with the pickers
        // above. transComp has two columns, so this label and switch form the first row and the
        // next pair forms the second.
        label = new Label(transComp, SWT.RIGHT);
        label.setText("");
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label);

        SwitchButton korTranBtn = new SwitchButton(transComp, SWT.NONE);
        korTranBtn.setTextForSelect("Yes");
        korTranBtn.setTextForUnselect("No");
        korTranBtn.setText("한국어 번역 사용");
        korTranBtn.setSelection(korTrans);

        GridDataFactory.fillDefaults().grab(false, false).applyTo(korTranBtn);
        korTranBtn.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Both callbacks go through widgetDefaultSelected, so either kind of
						// selection event reads the switch state.
						widgetDefaultSelected(e);
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						// Kept only in the field and never written to the config; turning it off
						// shows a notice.
						korTrans = korTranBtn.getSelection();
						if(!korTrans) {
							AMDialog.warning("알림", "자막이 한국어로 번역되지 않습니다. 원어 그대로 출력됩니다.");
						}
					}
				});
        
        
        label = new Label(transComp, SWT.RIGHT);
        label.setText("");
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).align(SWT.RIGHT, SWT.CENTER).applyTo(label);

        SwitchButton orgSrtKeppBtn = new SwitchButton(transComp, SWT.NONE);
        orgSrtKeppBtn.setTextForSelect("Yes");
        orgSrtKeppBtn.setTextForUnselect("No");
        orgSrtKeppBtn.setText("원어 자막도 생성하기");
        orgSrtKeppBtn.setSelection(orgSrtKeep);

        GridDataFactory.fillDefaults().grab(false, false).applyTo(orgSrtKeppBtn);
        orgSrtKeppBtn.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						widgetDefaultSelected(e);
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						// Like korTrans, this is kept only in the field and read through
						// isOrgSrtKeep.
						orgSrtKeep = orgSrtKeppBtn.getSelection();
					}
				});
        
        

    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // Neither button is created as the default. Their OK and Cancel ids keep the standard
        // okPressed and cancelPressed handling, which sets the return code that open() gives back.
        createButton(parent, IDialogConstants.OK_ID, "진행", false);

        createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
    }

    /**
     * The fields hold the last accepted choices and stay readable after open() returns, when the
     * widgets are already disposed.
     */
    public LanguageType getLangType() {
        return langType;
    }

    public WhisperModelType getModelType() {
        return modelType;
    }

    public boolean isKorTrans() {
        return korTrans;
    }

    public boolean isOrgSrtKeep() {
        return orgSrtKeep;
    }
    
    @Override
    protected void okPressed() {
        // Adds no behaviour of its own; the dialog closes with the OK return code.
        super.okPressed();
    }

}
