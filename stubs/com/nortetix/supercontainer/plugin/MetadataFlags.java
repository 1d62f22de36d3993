package com.nortetix.supercontainer.plugin;

/**
 * Stand-in for SuperContainer's client library: which metadata getResourceInfo should read besides
 * the content length.
 */
public class MetadataFlags {

	private boolean dimension;

	/**
	 * The stand-in counts no pages, so the page count stays null whatever this asks.
	 */
	public void setPageCount(boolean pageCount) {
	}

	public void setDimension(boolean dimension) {
		this.dimension = dimension;
	}

	boolean isDimension() {
		return dimension;
	}
}
