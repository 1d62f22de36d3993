package com.nortetix.supercontainer.plugin;

/**
 * Stand-in for SuperContainer's client library: the size asked of a download. The stand-in serves
 * stored content only as it is, which width and height 0 ask for, so it keeps neither.
 */
public class DownloadParameters {

	public DownloadParameters(int width, int height) {
	}
}
