package com.nortetix.supercontainer.plugin;

/**
 * Stand-in for SuperContainer's client library: what getResourceInfo reports about stored content.
 * Width and height are null unless the content is an image and dimensions were asked for; the page
 * count is always null.
 */
public class SCResourceInfo {

	private final long contentLength;
	private final Integer width;
	private final Integer height;

	SCResourceInfo(long contentLength, Integer width, Integer height) {
		this.contentLength = contentLength;
		this.width = width;
		this.height = height;
	}

	public long getContentLength() {
		return contentLength;
	}

	public Integer getPageCount() {
		return null;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}
}
