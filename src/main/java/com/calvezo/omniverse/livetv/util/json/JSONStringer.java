package com.calvezo.omniverse.livetv.util.json;

import java.io.StringWriter;

/**
 * A JSONStringer produces a JSON text.
 * It can be converted to a string with toString().
*/
public class JSONStringer extends JSONWriter {
	public JSONStringer() {
		super(new StringWriter());
	}

	/**
	 * Return the JSON text. This method is used to obtain the product of the JSONStringer 
	 * instance. It will return null if there was a problem in the construction of the JSON text.
	 * @return The JSON text.
	 */
	public String toString() {
		// Text is returned only in mode 'd'; in any other mode this returns null rather than
		// partial output.
		return this.mode == 'd' ? this.writer.toString() : null;
	}

}
