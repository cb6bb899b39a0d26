/*
 * Checks the SQL statements against a fresh in-memory SQLite database for each test.
 * createDatabase builds the city, search and history tables and seeds the cities in the same order
 * the example caller uses for a new file, and closeDatabase drops everything again. The helpers
 * prepare, column and update bind string arguments to the ? placeholders in order, so each test
 * reads one column of the result rows as a list.
 */
package com.valleren.industry.search2c9480b74e1fb7be014e2e688d0908b2.sqlite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the statements of {@link SQL} as written on a new in-memory SQLite database, set up as a
 * caller sets up a new database.
 */
class SQLTest {

	private Connection db;

	@BeforeEach
	void createDatabase() throws SQLException {
		// Each ":memory:" connection gets its own database, so closing it after a test discards
		// all its rows and no test sees another's data.
		db = DriverManager.getConnection("jdbc:sqlite::memory:");
		try (Statement st = db.createStatement()) {
			st.execute(SQL.CREATE_CITY_TABLE);
			st.execute(SQL.CREATE_SEARCH_TABLE);
			st.execute(SQL.CREATE_HISTORY_TABLE);
			st.executeUpdate(SQL.INSERT_CITY);
		}
	}

	@AfterEach
	void closeDatabase() throws SQLException {
		db.close();
	}

	/** Prepares sql with the given arguments bound in order. */
	private PreparedStatement prepare(String sql, String... args) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			// JDBC parameter indexes start at 1, so args[0] fills the first placeholder.
			ps.setString(i + 1, args[i]);
		}
		return ps;
	}

	/** Runs sql with the given arguments bound and returns one column of every row. */
	private List<String> column(String sql, String column, String... args) throws SQLException {
		List<String> values = new ArrayList<>();
		// Both resources are closed when the loop ends, the result set before the statement.
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				values.add(rs.getString(column));
			}
		}
		return values;
	}

	private void update(String sql, String... args) throws SQLException {
		try (PreparedStatement ps = prepare(sql, args)) {
			ps.executeUpdate();
		}
	}

	private void insertHistory(String id, String title) throws SQLException {
		// All nine values are bound as strings, price and time included.
		update("INSERT INTO history(id,type,url,title,content,name,price,img,time) VALUES(?,?,?,?,?,?,?,?,?)",
				id, "goods", "/goods/" + id, title, "content " + id, "name " + id, "10", "img" + id + ".png", "2026-12-12");
	}

	@Test
	void newDatabaseHoldsEveryCityOnceAndRefusesASecondCreate() throws SQLException {
		assertEquals(360, column("SELECT * FROM city", "citycode").size());
		assertEquals(List.of("101081000"), column("SELECT * FROM city WHERE cityname=?", "citycode", "呼伦贝尔"));
		List<String> owners = column("SELECT * FROM city WHERE citycode IN (?,?)", "cityname", "101190401", "101221401");
		// The query has no ORDER BY, so the rows come back in no fixed order; sorting them
		// naturally makes the comparison stable.
		owners.sort(null);
		assertEquals(List.of("宣城", "苏州"), owners);
		try (Statement st = db.createStatement()) {
			// The table already exists, so the test expects a second create to fail.
			assertThrows(SQLException.class, () -> st.execute(SQL.CREATE_CITY_TABLE));
		}
	}

	@Test
	void hotCitiesAreTheSeededOnes() throws SQLException {
		List<String> hot = column(SQL.SELECT_HOTCITY, "cityname");
		assertEquals(21, hot.size());
		assertTrue(hot.containsAll(List.of("北京", "深圳")));
		assertFalse(hot.contains("大连"));
	}

	@Test
	void citySearchMatchesNameOrProvince() throws SQLException {
		// SELECT_CITY takes the keyword twice, once for each placeholder; "广东" matches 21 rows
		// through the province column.
		List<String> guangdong = column(SQL.SELECT_CITY, "cityparent", "广东", "广东");
		assertEquals(21, guangdong.size());
		assertTrue(guangdong.stream().allMatch("广东"::equals));
		assertEquals(List.of("101010100"), column(SQL.SELECT_CITY, "citycode", "北京", "北京"));
		// The statement adds no wildcards itself, so a bare fragment finds nothing and the caller
		// must supply % for a partial match.
		assertEquals(List.of(), column(SQL.SELECT_CITY, "cityname", "伦贝", "伦贝"));
		assertEquals(List.of("呼伦贝尔"), column(SQL.SELECT_CITY, "cityname", "%伦贝%", "%伦贝%"));
	}

	@Test
	void searchKeywordsAreKeptUntilDeleted() throws SQLException {
		// "广州" is inserted twice and both rows are kept, so the search table does not remove
		// duplicates.
		for (String keyword : List.of("广州", "北京", "广州")) {
			update("INSERT INTO search(keyword) VALUES(?)", keyword);
		}
		List<String> keywords = column(SQL.SELECT_SEARCH, "keyword");
		keywords.sort(null);
		assertEquals(List.of("北京", "广州", "广州"), keywords);
		update(SQL.DELETE_SEARCH);
		assertEquals(List.of(), column(SQL.SELECT_SEARCH, "keyword"));
	}

	@Test
	void historyIsFoundByTitleAndCanBeClearedAndRefilled() throws SQLException {
		insertHistory("1", "茶叶");
		insertHistory("2", "茶叶");
		insertHistory("3", "瓷器");
		assertEquals(3, column(SQL.SELECT_HISTORY, "id").size());
		// SELECT_HISTORY_BYID is bound to a title here and returns rows 1 and 2.
		List<String> tea = column(SQL.SELECT_HISTORY_BYID, "id", "茶叶");
		tea.sort(null);
		assertEquals(List.of("1", "2"), tea);
		update(SQL.DELETE_HISTORY);
		assertEquals(List.of(), column(SQL.SELECT_HISTORY, "id"));
		insertHistory("4", "瓷器");
		assertEquals(List.of("4"), column(SQL.SELECT_HISTORY, "id"));
	}
}
