/*
 * Shared base for DocuBin resources; forwards href and display name unchanged.
 */
package com.nortetix.docubin;

import com.nortetix.webdav.ResourceAdaptor;

public abstract class DocuBinResource extends ResourceAdaptor {

	public DocuBinResource(String href, String displayName) {
		super(href, displayName);
	}

}
