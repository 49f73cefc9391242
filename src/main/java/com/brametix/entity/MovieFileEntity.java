/*
 * Describes a video by its absolute path, file name, a UUID derived from the path, its length in
 * whole seconds and a list of marked sections. Everything is fixed at construction except the
 * sections, which callers add to directly through getTimelines().
 */
package com.brametix.entity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The player's record of a video file.
 */
public class MovieFileEntity {

	/**
	 * A marked section of the player's timeline, in seconds.
	 */
	public record Timeline(int startSec, int endSec) {
	}

	private final String filePath;
	private final String fileFullName;
	private final String fileUUID;
	private final int videoLengthFile;
	/**
	 * Returned as is by getTimelines(), so additions by callers go straight into this list.
	 */
	private final List<Timeline> timelines = new ArrayList<>();

	/**
	 * The UUID comes from the absolute path, so the same file keeps the same UUID.
	 */
	public MovieFileEntity(String filePath, int videoLengthSec) {
		File file = new File(filePath).getAbsoluteFile();
		this.filePath = file.getPath();
		this.fileFullName = file.getName();
		// getAbsoluteFile does not resolve ".." or links, so two spellings of one file can give
		// different UUIDs.
		this.fileUUID = UUID.nameUUIDFromBytes(this.filePath.getBytes(StandardCharsets.UTF_8)).toString();
		this.videoLengthFile = videoLengthSec;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileFullName() {
		return fileFullName;
	}

	public String getFileUUID() {
		return fileUUID;
	}

	/**
	 * Length of the video in whole seconds.
	 */
	public int getVideoLengthFile() {
		return videoLengthFile;
	}

	public List<Timeline> getTimelines() {
		return timelines;
	}
}
