/*
 * Describes one line with a name, background and foreground colours, and an optional flag that
 * decides whether the display name gets a suffix.
 */
package uk.co.welnovel.nre.model.TFL;

public class TFL_LineInformation {
	private static final String LINE_STRING = " Line";	
	
	private String name;
	private String bgColour;
	private String fgColour;
	private Boolean lineSuffix;
	
	public String getName() {
		return name;
	}		
		
	/**
	 * Appends LINE_STRING only when lineSuffix is non-null and true, so a null flag counts as
	 * false. For example, name "Victoria" with the flag true gives "Victoria Line"; with the flag
	 * false or null it gives "Victoria".
	 */
	public String getLineName(){
		String name = this.name;
		if(lineSuffix != null && lineSuffix){
			name += LINE_STRING;
		}
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getBgColour() {
		return bgColour;
	}
	public void setBgColour(String bgColour) {
		this.bgColour = bgColour;
	}
	public String getFgColour() {
		return fgColour;
	}
	public void setFgColour(String fgColour) {
		this.fgColour = fgColour;
	}

	public Boolean getLineSuffix() {
		return lineSuffix;
	}

	public void setLineSuffix(Boolean lineSuffix) {
		this.lineSuffix = lineSuffix;
	}
}
