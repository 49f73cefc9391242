/*
 * Drives both dialogs without blocking. The create dialog's choices are restored from the shared
 * config and written back on each combo change. Model and language choices that do not fit
 * together raise a warning and fall back to Small. The in-player dialog, given no video and so no
 * marks, is expected to switch to manual and take a minute count. Warnings open their own modal
 * loop on this thread, which lets a watcher from TestSupport close them.
 */
package com.brametix.whisper.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.conf.ConfigManager;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;
import com.brametix.whisper.dialog.AISubtitleCreateInPlayerDialog.SubtitleExtractType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AISubtitleDialogTest {

	Display display;
	/**
	 * The same singleton object the dialogs read and write, so assignments here set their starting
	 * values and their changes show up here.
	 */
	ConfigManager.SubtitleConfig config = ConfigManager.instance().subtitleConfig();

	@BeforeEach
	void openDisplay() {
		// A fresh display per test, disposed afterwards along with every shell made on it.
		display = new Display();
	}

	@AfterEach
	void closeDisplay() {
		display.dispose();
	}

	static void choose(Combo combo, String item) {
		// Selects by visible text, because the combos show labels and descriptions, not enum
		// names; select() alone fires no event, hence the explicit notify.
		combo.select(List.of(combo.getItems()).indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void createDialogRestoresSavesAndChecksTheChoices() {
		config.ai_langType = "English";
		config.ai_modelType = "Base";
		AISubtitleCreateDialog dlg = new AISubtitleCreateDialog(new Shell(display), null);
		// Without blocking, open() returns at once, and the test drives the widgets on this same
		// thread.
		dlg.setBlockOnOpen(false);
		dlg.open();
		assertEquals(LanguageType.English, dlg.getLangType());
		assertEquals(WhisperModelType.Base, dlg.getModelType());

		List<Combo> combos = TestSupport.find(dlg.getShell(), Combo.class, new ArrayList<>());
		// Combos come in creation order: the first is language and the second is model.
		choose(combos.get(0), LanguageType.Korean.getLabel());
		// The config keeps the enum name, not the label shown in the combo.
		assertEquals("Korean", config.ai_langType);

		// Started before the change that opens the warning; the warning's modal loop lets the
		// watcher's syncExec reach it and close it.
		AtomicBoolean warned = TestSupport.whenShown(Thread.currentThread(), "선택 오류", Shell::close);
		// LargeJp with Korean is expected to warn and fall back to Small, and the fallback is also
		// saved in the config.
		choose(combos.get(1), WhisperModelType.LargeJp.getDesc());
		assertTrue(warned.get());
		assertEquals(WhisperModelType.Small, dlg.getModelType());
		assertEquals("Small", config.ai_modelType);

		// With Japanese chosen, LargeJp is accepted without a warning.
		choose(combos.get(0), LanguageType.Japanese.getLabel());
		choose(combos.get(1), WhisperModelType.LargeJp.getDesc());
		warned = TestSupport.whenShown(Thread.currentThread(), "선택 오류", Shell::close);
		// Switching the language away from Japanese while LargeJp is selected is expected to warn
		// and reset the model to Small.
		choose(combos.get(0), LanguageType.English.getLabel());
		assertTrue(warned.get());
		assertEquals(WhisperModelType.Small, dlg.getModelType());

		warned = TestSupport.whenShown(Thread.currentThread(), "알림", Shell::close);
		// A MouseUp on the first switch is expected to show a notice and leave the translation
		// option off.
		TestSupport.find(dlg.getShell(), SwitchButton.class, new ArrayList<>()).get(0).notifyListeners(SWT.MouseUp, new Event());
		assertTrue(warned.get());
		assertFalse(dlg.isKorTrans());
		dlg.close();
	}

	@Test
	void inPlayerDialogWithoutMarksForcesManualAndTakesTheMinutes() {
		// Timeline is requested, but a null video has no marks, so the dialog is expected to fall
		// back to Manaual.
		config.ai_extractType = "Timeline";
		AISubtitleCreateInPlayerDialog dlg = new AISubtitleCreateInPlayerDialog(new Shell(display), null);
		dlg.setBlockOnOpen(false);
		dlg.open();
		assertEquals(SubtitleExtractType.Manaual, dlg.getExtractType());

		Spinner spinner = TestSupport.find(dlg.getShell(), Spinner.class, new ArrayList<>()).get(0);
		// setSelection fires no event, so the Selection listener is notified by hand before
		// reading back 7 minutes.
		spinner.setSelection(7);
		spinner.notifyListeners(SWT.Selection, new Event());
		assertEquals(7, dlg.getDurationMin());
		dlg.close();
	}
}
