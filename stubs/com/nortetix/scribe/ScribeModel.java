package com.nortetix.scribe;

import java.io.Reader;
import java.io.StringReader;

/**
 * Stand-in for Scribe's document model, holding only the text that ModelFactory extracted.
 */
public class ScribeModel {

	private final String text;

	ScribeModel(String text) {
		this.text = text;
	}

	/**
	 * @return the document's text, or null when it has none.
	 */
	public Reader getText() {
		return text == null ? null : new StringReader(text);
	}
}
