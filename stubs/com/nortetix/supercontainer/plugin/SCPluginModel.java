package com.nortetix.supercontainer.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for SuperContainer's client library, which stores document content on a SuperContainer
 * server. This one keeps the content in the local folder that the base URL names (a file: URL),
 * one file per SuperContainer path.
 */
public class SCPluginModel {

	private File baseFolder;

	/**
	 * The name and password are not needed for a local folder.
	 */
	public void setBaseUrl(String url, String name, String password) throws IOException {
		try {
			baseFolder = new File(new URI(url));
		} catch (URISyntaxException | IllegalArgumentException e) {
			throw new IOException("The SuperContainer stand-in needs a file: URL, not " + url, e);
		}
	}

	/**
	 * Stores the stream's content under the path. The file name, progress and content type
	 * arguments are not used.
	 */
	public void setResource(String path, String fileName, InputStream in, long length, boolean showProgress,
			Object progressParent, String contentType) throws IOException, UnlicensedException {
		File file = fileForPath(path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
	}

	/**
	 * Copies the content stored under the path to a new temporary file, which the caller owns.
	 */
	public File downloadToTmpDir(String path, DownloadParameters parameters, boolean showProgress,
			Object progressParent) throws IOException, UnlicensedException {
		File tmp = File.createTempFile("SuperContainer", ".tmp");
		tmp.deleteOnExit();
		try (InputStream in = new FileInputStream(existingFile(path)); OutputStream out = new FileOutputStream(tmp)) {
			in.transferTo(out);
		}
		return tmp;
	}

	public void delete(String path) throws IOException, UnlicensedException {
		if (!existingFile(path).delete()) {
			throw new IOException("Could not delete SuperContainer path " + path);
		}
	}

	/**
	 * Reads the stored length and, when the flags ask for them, an image's width and height.
	 */
	public SCResourceInfo getResourceInfo(String path, MetadataFlags flags) throws IOException, UnlicensedException {
		File file = existingFile(path);
		Integer width = null;
		Integer height = null;
		if (flags.isDimension()) {
			try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
				Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
				if (readers != null && readers.hasNext()) {
					ImageReader reader = readers.next();
					try {
						reader.setInput(in);
						width = reader.getWidth(0);
						height = reader.getHeight(0);
					} finally {
						reader.dispose();
					}
				}
			}
		}
		return new SCResourceInfo(file.length(), width, height);
	}

	private File fileForPath(String path) throws IOException {
		if (baseFolder == null) {
			throw new IOException("setBaseUrl has not been called");
		}
		return new File(baseFolder, path);
	}

	private File existingFile(String path) throws IOException {
		File file = fileForPath(path);
		if (!file.isFile()) {
			throw new FileNotFoundException("No content at SuperContainer path " + path);
		}
		return file;
	}
}
