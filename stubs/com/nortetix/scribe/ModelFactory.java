package com.nortetix.scribe;

import com.nortetix.fmkit.types.InputStreamInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.tika.Tika;
import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.TikaCoreProperties;

/**
 * Stand-in for Scribe's ModelFactory, which reads documents such as Word, Excel and PDF files. This
 * one only extracts their text, handing the work to Apache Tika.
 */
public class ModelFactory {

	private static final Tika tika = new Tika();

	/**
	 * The properties and the writable flag are not used: the stand-in's models are read-only.
	 */
	public static ScribeModel modelForInput(InputStreamInfo input, Properties properties, boolean writable)
			throws IOException, TikaException {
		Metadata metadata = new Metadata();
		metadata.set(TikaCoreProperties.RESOURCE_NAME_KEY, input.getName());
		String text;
		try (InputStream in = input.openStream()) {
			text = tika.parseToString(in, metadata);
		}
		return new ScribeModel(text.trim().isEmpty() ? null : text);
	}
}
