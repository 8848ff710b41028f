/*
 * Holds a list of line entries, each with a name, two colours and a suffix flag.
 */
package uk.co.welnovel.nre.model.TFL;

import java.util.List;

public class TFLInformation {
	private List<TFL_LineInformation> lines;

	public List<TFL_LineInformation> getLines() {
		return lines;
	}

	public void setLines(List<TFL_LineInformation> lines) {
		this.lines = lines;
	}	
}
