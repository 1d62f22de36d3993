package com.nortetix.fmkit.types;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for FMKit's InputStreamInfo: an input that Scribe reads, here a local file with its
 * name.
 */
public class InputStreamInfo {

	private final File file;

	public InputStreamInfo(File file) {
		this.file = file;
	}

	public InputStream openStream() throws IOException {
		return new FileInputStream(file);
	}

	public String getName() {
		return file.getName();
	}
}
