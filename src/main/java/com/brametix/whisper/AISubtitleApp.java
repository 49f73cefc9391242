/*
 * Entry point: probes the video's length with ffprobe, builds a MovieFileEntity, and records any
 * marked sections given after the position argument. With only a video path, it opens
 * AISubtitleCreateDialog and runs WhisperService on the whole file. With a position as well, it
 * opens the in-player dialog and runs WhisperManualService, either once from the position for the
 * chosen number of minutes, or once per marked section. The dialog's choices are saved to the
 * config whether it was confirmed or cancelled.
 */
package com.brametix.whisper;

import com.brametix.conf.ConfigManager;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.whisper.dialog.AISubtitleCreateDialog;
import com.brametix.whisper.dialog.AISubtitleCreateInPlayerDialog;
import com.brametix.whisper.dialog.AISubtitleCreateInPlayerDialog.SubtitleExtractType;
import com.brametix.whisper.subtitle.WhisperManualService;
import com.brametix.whisper.subtitle.WhisperService;

import java.io.IOException;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Start: opens the AI subtitle dialog on a video and runs the chosen job. With a play position
 * (and marked timeline sections) it opens the in-player dialog and merges into the existing .srt.
 */
public class AISubtitleApp {

	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.out.println("usage: AISubtitleApp VIDEO [POSITION [START-END ...]]");
			return;
		}
		// Duration is a double in seconds; the cast truncates, so 3.02 becomes 3.
		double lengthSec = FFMpegInstance.getFFProbe().probe(args[0]).getFormat().duration;
		MovieFileEntity mFile = new MovieFileEntity(args[0], (int) lengthSec);
		for (int i = 2; i < args.length; i++) {
			// "10-25" gives start 10 and end 25; a malformed section throws here, before any
			// window opens.
			String[] section = args[i].split("-");
			mFile.getTimelines().add(new MovieFileEntity.Timeline(Integer.parseInt(section[0]), Integer.parseInt(section[1])));
		}

		Display display = new Display();
		Shell shell = new Shell(display);
		try {
			if (args.length == 1) {
				AISubtitleCreateDialog dlg = new AISubtitleCreateDialog(shell, mFile);
				int code = dlg.open();
				// Saved even on cancel, so combo choices made in the dialog persist.
				ConfigManager.instance().save();
				if (code == Window.OK) {
					new WhisperService(dlg.getModelType(), dlg.getLangType(), dlg.isKorTrans(), dlg.isOrgSrtKeep()).runJob(mFile);
				}
			} else {
				int position = Integer.parseInt(args[1]);
				AISubtitleCreateInPlayerDialog dlg = new AISubtitleCreateInPlayerDialog(shell, mFile);
				int code = dlg.open();
				ConfigManager.instance().save();
				if (code != Window.OK) {
					return;
				}
				if (dlg.getExtractType() == SubtitleExtractType.Manaual) {
					new WhisperManualService(dlg.getModelType(), dlg.getLangType(), dlg.isKorTrans(), dlg.isOrgSrtKeep(),
							position, dlg.getDurationMin() * 60).runJob(mFile);
				} else {
					for (MovieFileEntity.Timeline section : mFile.getTimelines()) {
						new WhisperManualService(dlg.getModelType(), dlg.getLangType(), dlg.isKorTrans(), dlg.isOrgSrtKeep(),
								section.startSec(), section.endSec() - section.startSec()).runJob(mFile);
					}
				}
			}
		} finally {
			// Runs on the early return after a cancel as well.
			display.dispose();
		}
	}
}
