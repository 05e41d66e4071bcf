package com.calvezo.omniverse.livetv.util.json;

import java.io.Writer;

/**
 * Base of JSONStringer: holds the writer the JSON text is written to
 * and the mode of the writer ('d' = done).
 */
public class JSONWriter {
	protected char mode;
	protected Writer writer;

	public JSONWriter(Writer w) {
		// Starts in mode 'i'. The writer is used as given and is not closed here.
		this.mode = 'i';
		this.writer = w;
	}
}
