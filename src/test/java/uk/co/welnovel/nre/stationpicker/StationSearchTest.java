package uk.co.welnovel.nre.stationpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.data.Station;

@RunWith(RobolectricTestRunner.class)
public class StationSearchTest {

	/** Opens the database as the splash screen does and waits for the import thread to fill it. */
	public static NREDatabase importedDatabase() throws InterruptedException {
		NREDatabase db = NREApp.getDatabase();
		long deadline = System.currentTimeMillis() + 20000;
		// The station picker checks countStations(); the CRS map is the import's last table.
		while (db.countStations() == 0 || db.getNameByCRSMapping("TBD") == null) {
			assertTrue("import did not finish", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
		return db;
	}

	private static List<String> names(StationSearchAll search, String filter, boolean nreOnly) {
		search.setFilter(filter);
		search.setNreOnly(nreOnly);
		Cursor c = search.search().getResult();
		List<String> names = new ArrayList<>();
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndex(NREDatabase.KEY_STATION_NAME)));
		}
		c.close();
		return names;
	}

	@Test
	public void importedStationsAreFoundByCodeNameAndGroup() throws Exception {
		NREDatabase db = importedDatabase();
		assertEquals(39, db.countStations());

		StationSearchAll search = new StationSearchAll();
		// Three letters: the CRS match first, then names starting with it, then word starts.
		assertEquals(List.of("Bristol Temple Meads", "Brighton"), names(search, "BRI", false));
		// Longer text: names first, then words inside names ("(London)"); the group (search
		// screen 2) is left out when only train stations are asked for.
		List<String> all = names(search, "London", false);
		assertEquals(List.of("London Euston", "London Kings Cross", "London Liverpool Street", "London Paddington",
				"London Terminals", "London Victoria", "London Waterloo", "Stratford (London)"), all);
		assertFalse(names(search, "London", true).contains("London Terminals"));
		assertTrue(names(search, "London", true).contains("London Euston"));
		assertNull(new StationSearchAll().search());

		// A station row: columns in place, its group London Terminals (G01).
		Station kgx = new Station("", "KGX");
		db.loadStationByCRS(kgx);
		assertEquals("London Kings Cross", kgx.getName());
		assertEquals(51.5320, kgx.getLatitude(), 1e-9);
		assertEquals(-0.1233, kgx.getLongitude(), 1e-9);
		assertEquals("N1 9AL", kgx.getPostcode());
		assertFalse(kgx.getIsLU());
		assertEquals("G01", kgx.getGroupCRS());
		assertEquals(39, db.isStationPartOfGroup(kgx));
		Station group = db.getStationFromCRS("G01");
		assertTrue(group.isGroup());
		assertEquals("London Terminals", group.getName());
		assertEquals(0, db.isStationPartOfGroup(db.getStationFromCRS("CLJ")));

		// A CRS with no station row takes its name from the CRS map.
		assertNull(db.getStationFromCRS("HRW"));
		Station hrw = new Station("", "HRW");
		db.loadStationByCRS(hrw);
		assertEquals("Harrow and Wealdstone", hrw.getName());

		// London transfer stations are marked; NLC codes (first row included) and reason codes.
		assertTrue(db.checkLTSExists("EUS"));
		assertFalse(db.checkLTSExists("CLJ"));
		assertEquals("6305", db.getNLC("EUS"));
		assertEquals("This train has been delayed by a points failure", db.loadReasonCodeList().get(101).getLateReason());
	}
}
