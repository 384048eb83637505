/*
 * Tests both masters sources of the masters-management plugin: a CSV-backed implementation reading
 * files under target/masters, and a database-backed one reading an H2 database built from
 * masters-schema.sql. The single @BeforeAll load writes the CSV fixtures and resets the MASTERLIST
 * and BRANCH tables, so every test shares one fixture state and depends on no other test changing
 * it. The tests cover listing masters and reading one master's headers, values and timestamp. They
 * also check reloading by timestamp, turning CSV rows into DataNode trees, and refusing bad or
 * missing names and timestamps.
 */
package com.garlevel.essentials.mastersmanagement;

import com.garlevel.essentials.implementation.DBMastersImplementation;
import com.garlevel.essentials.implementation.MastersImplementation;
import com.garlevel.essentials.mastersmanagement.concrete.Master;
import com.garlevel.mcap.core.external.basic.entities.concrete.DataNode;
import com.garlevel.mcap.core.external.basic.entities.concrete.DataSet;
import com.garlevel.mcap.core.external.start.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MastersManagementPluginTest {
	/**
	 * INIT=RUNSCRIPT runs the schema script on each connection opened with this URL, so the tables
	 * exist before the DELETE and INSERT steps below.
	 */
	private static final String DB_URL = "jdbc:h2:./target/masters;INIT=RUNSCRIPT FROM 'classpath:masters-schema.sql'";
	/**
	 * Decoded CSV values are expected to end each row with the platform line separator, so
	 * expected strings are built from this rather than from a literal newline.
	 */
	private static final String LINE = System.getProperty("line.separator");
	/**
	 * Both implementations are taken from the single Host.load result in load and shared by all
	 * tests.
	 */
	private static MastersImplementation csv;
	private static DBMastersImplementation database;

	@BeforeAll
	static void load() throws Exception {
		List<Object> built = Host.load("com.garlevel.essentials.mastersmanagement.plugins.MastersManagementPlugin");
		csv = Host.find(built, MastersImplementation.class);
		database = Host.find(built, DBMastersImplementation.class);
		File directory = new File("target/masters");
		directory.mkdirs();
		// The expected getMasters answer, "Branch,Cities", matches the MasterName column here;
		// Zones.csv is not listed, yet it can still be read by name.
		Files.writeString(new File(directory, "masternames.csv").toPath(), "Id,MasterName\n1,Branch\n2,Cities\n");
		Files.writeString(new File(directory, "Branch.csv").toPath(), "code,name\nB1,Fort\nB2,Andheri\n");
		// Cities uses '~' and still yields CODE and NAME nodes with no split setting. Zones uses
		// '|' and needs csvSplitBy set in the test.
		Files.writeString(new File(directory, "Cities.csv").toPath(), "CODE~NAME\nBOM~Mumbai\nDEL~Delhi\n");
		Files.writeString(new File(directory, "Zones.csv").toPath(), "code|name\nZ1|North\n");
		// try-with-resources closes the setup connection, so no session is left open for the
		// session count in databaseMastersAndMasterData.
		try (Connection connection = DriverManager.getConnection(DB_URL, "sa", ""); Statement statement = connection.createStatement()) {
			// Deleting first makes the inserts repeatable, because the database file under
			// ./target outlives a run.
			statement.execute("DELETE FROM MASTERLIST");
			statement.execute("DELETE FROM BRANCH");
			statement.execute("INSERT INTO MASTERLIST VALUES ('BRANCH')");
			// LAST_MODIFIED values are 1000 and 2000; the master timestamp is expected to be the
			// larger, 2000.
			statement.execute("INSERT INTO BRANCH VALUES ('A', 'B1', 'Fort', 1000), ('A', 'B2', 'Andheri', 2000)");
		}
	}

	/**
	 * Builds a request Master with only a name and a timestamp; null is used for plain reads and
	 * is refused by checkUpdateForMaster.
	 */
	private static Master master(String name, Long timestamp) {
		Master master = new Master();
		master.setMasterName(name);
		master.setMasterTimestamp(timestamp);
		return master;
	}

	/**
	 * Counts the database sessions other than the one this method opens, hence the minus one; zero
	 * means earlier plugin calls closed their connections.
	 */
	private static int openDatabaseSessions() throws Exception {
		try (Connection connection = DriverManager.getConnection(DB_URL, "sa", ""); Statement statement = connection.createStatement();
				ResultSet sessions = statement.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
			sessions.next();
			return sessions.getInt(1) - 1;
		}
	}

	private static DataSet dataSet(String name, Long timestamp) {
		DataSet dataSet = new DataSet();
		dataSet.setName(name);
		dataSet.setTimeStamp(timestamp);
		return dataSet;
	}

	@Test
	void csvMastersAndMasterData() throws Exception {
		// getMasters returns bytes holding the names joined with commas.
		assertEquals("Branch,Cities", new String(csv.getMasters().getStream()));
		Master branch = csv.getMasterData(master("Branch", null));
		assertEquals("code,name", branch.getMasterHeaders());
		// Values come Base64-encoded without the header row, and every row, including the last,
		// ends with the line separator.
		assertEquals("B1,Fort" + LINE + "B2,Andheri" + LINE, new String(Base64.getDecoder().decode(branch.getMasterValues())));
		// The timestamp is the file's lastModified time, the value that checkUpdateForMaster
		// compares against.
		assertEquals(new File("target/masters/Branch.csv").lastModified(), branch.getMasterTimestamp());
		Master zones = master("Zones", null);
		// csvSplitBy is a regular expression, hence the escaped pipe; the headers come back with
		// their original '|' separators.
		zones.setCsvSplitBy("\\|");
		assertEquals("code|name", csv.getMasterData(zones).getMasterHeaders());
	}

	@Test
	void csvCheckUpdateReloadsOnlyForAnotherTimestamp() throws Exception {
		long timestamp = new File("target/masters/Branch.csv").lastModified();
		// An equal timestamp gives no update and loads no values.
		Master same = csv.checkUpdateForMaster(master("Branch", timestamp));
		assertFalse(same.isUpdated());
		assertNull(same.getMasterValues());
		// A timestamp 1000 ms older triggers a full reload; the dataset test shows that a newer
		// one (+1) reloads too.
		Master older = csv.checkUpdateForMaster(master("Branch", timestamp - 1000));
		assertTrue(older.isUpdated());
		assertEquals("code,name", older.getMasterHeaders());
	}

	@Test
	void csvDataSetRowsBecomeDataNodes() throws Exception {
		// Each CSV row becomes a DataNode whose children are named by the header columns and hold
		// that row's values.
		DataSet cities = csv.getDataSetValues(dataSet("Cities", null));
		assertEquals(2, cities.getNumberOfDataNodes());
		// TreeSets make the comparison independent of row and column order.
		Set<String> rows = new TreeSet<>();
		for (DataNode row : cities.getChildNodes()) {
			Set<String> columns = new TreeSet<>();
			for (DataNode column : row.getChildNodes()) {
				columns.add(column.getName() + "=" + column.getValue());
			}
			rows.add(String.join(" ", columns));
		}
		assertEquals(Set.of("CODE=BOM NAME=Mumbai", "CODE=DEL NAME=Delhi"), rows);
		long timestamp = cities.getTimeStamp();
		assertFalse(csv.checkUpdateForDataSet(dataSet("Cities", timestamp)).isUpdated());
		DataSet reloaded = csv.checkUpdateForDataSet(dataSet("Cities", timestamp + 1));
		assertTrue(reloaded.isUpdated());
		assertEquals(2, reloaded.getChildNodes().size());
	}

	@Test
	void csvRefusesEscapingAndMissingNamesOrTimestamps() {
		// A name containing a parent-directory step is refused, and the message quotes the given
		// name.
		assertEquals("invalid name: ../x", assertThrows(Exception.class, () -> csv.getMasterData(master("../x", null))).getMessage());
		assertThrows(Exception.class, () -> csv.getDataSetValues(dataSet("../x", null)));
		// The master check reports missing fields with the same dataset-name and dataset-timestamp
		// messages as the dataset check.
		assertEquals("dataset-name can't be null", assertThrows(Exception.class, () -> csv.checkUpdateForMaster(master(null, 1L))).getMessage());
		assertEquals("dataset-timestamp can't be null", assertThrows(Exception.class, () -> csv.checkUpdateForMaster(master("Branch", null))).getMessage());
		assertEquals("dataset-name can't be null", assertThrows(Exception.class, () -> csv.checkUpdateForDataSet(dataSet(null, 1L))).getMessage());
		assertEquals("dataset-timestamp can't be null", assertThrows(Exception.class, () -> csv.checkUpdateForDataSet(dataSet("Cities", null))).getMessage());
	}

	@Test
	void databaseMastersAndMasterData() throws Exception {
		// The database side lists the names stored in MASTERLIST, here only BRANCH.
		assertEquals("BRANCH", new String(database.getMasters().getStream()));
		Master branch = database.getMasterData(master("BRANCH", null));
		// The headers name the four BRANCH columns.
		assertEquals("ENTRY_MODE,ENTRY_ID,ENTRY_VALUE,LAST_MODIFIED", branch.getMasterHeaders());
		// Values are URL-encoded rather than Base64 as on the CSV side, and each row ends with a
		// plain '\n'.
		assertEquals("A,B1,Fort\nA,B2,Andheri\n", URLDecoder.decode(branch.getMasterValues(), "UTF-8"));
		assertEquals(2000L, branch.getMasterTimestamp());
		// A reloading check followed by the session count asserts that the update path closes its
		// connection.
		database.checkUpdateForMaster(master("BRANCH", 1500L));
		assertEquals(0, openDatabaseSessions());
	}

	@Test
	void databaseCheckUpdateReloadsOnlyForANewerTimestamp() throws Exception {
		// Here the reload happens only when the caller's timestamp is older than 2000; an equal
		// one gives no update and no values.
		Master same = database.checkUpdateForMaster(master("BRANCH", 2000L));
		assertFalse(same.isUpdated());
		assertNull(same.getMasterValues());
		Master older = database.checkUpdateForMaster(master("BRANCH", 1500L));
		assertTrue(older.isUpdated());
		assertEquals(2000L, older.getMasterTimestamp());
	}

	@Test
	void databaseRefusesUnknownMastersAndMissingNamesOrTimestamps() throws Exception {
		// A name carrying extra SQL is refused as unknown.
		assertEquals("unknown dataset-name", assertThrows(Exception.class, () -> database.getMasterData(master("BRANCH; DROP TABLE BRANCH", null))).getMessage());
		// MASTERLIST is a table but is not listed in itself, so it is unknown too.
		assertEquals("unknown dataset-name", assertThrows(Exception.class, () -> database.checkUpdateForMaster(master("MASTERLIST", 1L))).getMessage());
		// Listing again shows that BRANCH is still registered after the refused calls.
		assertEquals("BRANCH", new String(database.getMasters().getStream()));
		assertEquals("dataset-name can't be null", assertThrows(Exception.class, () -> database.checkUpdateForMaster(master(null, 1L))).getMessage());
		assertEquals("dataset-timestamp can't be null", assertThrows(Exception.class, () -> database.checkUpdateForMaster(master("BRANCH", null))).getMessage());
	}
}
