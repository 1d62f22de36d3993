/*
 * Checks that FolderUpdateTask, run on its own thread with an interval argument of 100, resets the
 * modification time of the root, nested folders and files to a current time, and that the thread
 * ends once interrupted.
 */
package com.nortetix.deployment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FolderUpdateTaskTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void touchesWholeTreeEachIntervalUntilInterrupted() throws Exception {
		File root = temp.newFolder("tree");
		File sub = new File(root, "sub");
		File deeper = new File(sub, "deeper");
		assertTrue(deeper.mkdirs());
		File a = new File(root, "a.txt");
		File b = new File(sub, "b.txt");
		assertTrue(a.createNewFile() && b.createNewFile());
		List<File> tree = Arrays.asList(root, sub, deeper, a, b);
		long old = 1000000000000L;
		for (File each : tree) {
			// Every entry starts with a fixed time far older than start, so a fresh time can only
			// come from the task.
			each.setLastModified(old);
		}

		long start = System.currentTimeMillis();
		Thread thread = new Thread(new FolderUpdateTask(root, 100));
		thread.start();
		long deadline = start + 5000;
		boolean allTouched = false;
		// Polls every 50 ms for up to 5 seconds and stops early once the whole tree counts as
		// touched.
		while (!allTouched && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			allTouched = true;
			for (File each : tree) {
				// An entry counts as touched when its time is at most 2000 ms before the test
				// started.
				allTouched &= each.lastModified() >= start - 2000;
			}
		}
		assertTrue("every file and folder touched", allTouched);

		thread.interrupt();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
