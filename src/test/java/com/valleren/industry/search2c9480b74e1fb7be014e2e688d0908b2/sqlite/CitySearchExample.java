package com.valleren.industry.search2c9480b74e1fb7be014e2e688d0908b2.sqlite;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Example caller: opens a SQLite database file, sets it up when the file is new, prints the hot
 * cities and then the cities that each keyword finds.
 */
public class CitySearchExample {

	public static void main(String[] args) throws SQLException {
		if (args.length == 0) {
			System.err.println("usage: CitySearchExample <database file> <keyword>...");
			System.exit(1);
		}
		// Checked before connecting, because the SQLite driver creates a missing file when it
		// opens it, so afterwards the file would always exist.
		boolean isNew = !new File(args[0]).exists();
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + args[0])) {
			if (isNew) {
				try (Statement st = db.createStatement()) {
					st.execute(SQL.CREATE_CITY_TABLE);
					st.execute(SQL.CREATE_SEARCH_TABLE);
					st.execute(SQL.CREATE_HISTORY_TABLE);
					st.executeUpdate(SQL.INSERT_CITY);
				}
			}
			System.out.println("hot cities:");
			try (PreparedStatement ps = db.prepareStatement(SQL.SELECT_HOTCITY)) {
				print(ps);
			}
			// args[0] is the database file, so keywords start at index 1.
			for (int i = 1; i < args.length; i++) {
				System.out.println("cities for " + args[i] + ":");
				try (PreparedStatement ps = db.prepareStatement(SQL.SELECT_CITY)) {
					// SELECT_CITY takes the keyword twice, once for name and once for province. It
					// is bound as given, so a partial match needs SQL wildcards, e.g. %伦贝%.
					ps.setString(1, args[i]);
					ps.setString(2, args[i]);
					if (!print(ps)) {
						System.out.println("  no city matches " + args[i]);
					}
				}
			}
		}
	}

	/** Prints province, name and code of each row; returns whether there was any. */
	private static boolean print(PreparedStatement ps) throws SQLException {
		boolean any = false;
		try (ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				any = true;
				System.out.println("  " + rs.getString("cityparent") + " " + rs.getString("cityname") + " " + rs.getString("citycode"));
			}
		}
		return any;
	}
}
