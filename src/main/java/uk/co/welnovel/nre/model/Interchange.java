/*
 * Read-only view of a station's cycle facilities: an optional CycleHire with its availability
 * details, storage flags, location, space count, notes and storage types. The class has no setters
 * and no constructor logic, so every field stays null or false unless it is set by means outside
 * this class.
 */
package uk.co.welnovel.nre.model;

import java.util.List;

public class Interchange {

	private CycleHire cycleHire;
	private boolean cycleStorageAvailable;
	private boolean cycleStorageCctv;
	private String cycleStorageLocation;
	private List<String> cycleStorageNotes;
	/**
	 * The space count and the sheltered value are strings, not numbers or booleans, so callers
	 * must parse or compare them as text.
	 */
	private String cycleStorageSpaces;
	private List<String> cycleStorageTypes;
	private String shelteredCycleStorage;

	public CycleHire getCycleHire() {
		return cycleHire;
	}

	public boolean isCycleStorageAvailable() {
		return cycleStorageAvailable;
	}

	public boolean isCycleStorageCctv() {
		return cycleStorageCctv;
	}

	public String getCycleStorageLocation() {
		return cycleStorageLocation;
	}

	public List<String> getCycleStorageNotes() {
		return cycleStorageNotes;
	}

	public String getCycleStorageSpaces() {
		return cycleStorageSpaces;
	}

	public List<String> getCycleStorageTypes() {
		return cycleStorageTypes;
	}

	public String getShelteredCycleStorage() {
		return shelteredCycleStorage;
	}
}
