package com.nortetix.deployment;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A task that recursively walks a folder and updates the
 * "modified" time to "now."
 */
public class FolderUpdateTask implements Runnable {
	/**
	 * Walks the folder tree and sets every file's and folder's modified time to now, repeating on
	 * a fixed interval until the thread is interrupted.
	 */
	private static final Logger log = Logger.getLogger(FolderUpdateTask.class.getName());

	private File folderToUpdate;
	/**
	 * Sleep interval in milliseconds, passed straight to Thread.sleep.
	 */
	private long frequency;

	public FolderUpdateTask(File folderToUpdate, long frequency) {
		this.folderToUpdate = folderToUpdate;
		this.frequency = frequency;
	}

	/**
	 * Repeatedly sleeps for the configured interval, then recursively
	 * walks through the configured folder and updates each file's
	 * modified time, until the thread is interrupted.
	 */
	public void run() {
		
		try {
			//noinspection InfiniteLoopStatement
			while (true) {
				// Runtime failures are caught inside the loop, so one bad pass is logged and the
				// next pass still runs. Only an interrupt ends the loop.
				try {
					// The first pass runs one full interval after start.
					Thread.sleep(frequency);
					updateFolder(folderToUpdate);
				} catch (RuntimeException e) {
					log.log(Level.SEVERE, "Unexpected exception while updating /tmp folder", e);
				}
			}
		} catch (InterruptedException e) {
			log.info("FolderUpdateThread was interrupted; exiting.");
		}
	}

	/**
	 * For each file/folder, update the timestamp and if the file is a
	 * directory, recurse.
	 *
	 * @param target folder/file to touch
	 */
	private void updateFolder(File target) {
		// The return value is ignored, so one file that can't be touched does not stop the walk. A
		// folder is touched before its children.
		target.setLastModified(System.currentTimeMillis());
		if (target.isDirectory()) {
			File[] files = target.listFiles();
			// listFiles() returns null for unreadable or vanished directories
			if (files == null) {
				return;
			}
			for (int n = 0; n < files.length; n++) {
				File eachFile = files[n];
				updateFolder(eachFile);
			}
		}
	}

}
