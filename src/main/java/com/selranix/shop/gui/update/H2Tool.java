/*
 * Reads and writes the licence record in the local H2 database resources/testdb2. init or reload
 * copies the first LICENSE row into fields that the getters then serve, and isFree and getUseDay
 * work on those cached fields, so callers reload before reading.
 */
package com.selranix.shop.gui.update;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

public class H2Tool {
	private String key;
	private long startTime;
	private int duration;
	private int type;
	private int limitorder;

	private Connection connect() throws SQLException {
		// IFEXISTS=TRUE stops H2 from creating an empty database when the file is missing; the
		// connection then fails instead.
		return DriverManager.getConnection("jdbc:h2:./resources/testdb2;IFEXISTS=TRUE", "sa", "");
	}

	public void init() {
		try (Connection c = connect(); ResultSet r = c.createStatement().executeQuery("SELECT LKEY, STARTTIME, DURATION, TYPE, LIMITORDER FROM LICENSE")) {
			// With no row or a failed query the previous values stay in place.
			if (r.next()) {
				key = r.getString(1);
				startTime = r.getLong(2);
				duration = r.getInt(3);
				type = r.getInt(4);
				limitorder = r.getInt(5);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void reload() {
		init();
	}

	public void updateVersion(String version, String lastupdate) {
		// No WHERE clause, so every LICENSE row gets the version and date.
		try (Connection c = connect(); PreparedStatement p = c.prepareStatement("UPDATE LICENSE SET VERSION = ?, LASTUPDATE = ?")) {
			p.setString(1, version);
			p.setString(2, lastupdate);
			p.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public String getKey() {
		return key;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getDuration() {
		return duration;
	}

	public int getType() {
		return type;
	}

	public int getLimitorder() {
		return limitorder;
	}

	public boolean isFree() {
		return type == 0;
	}

	public long getUseDay() {
		// Counts calendar days in the system time zone; a start exactly 10 days ago gives 10.
		return ChronoUnit.DAYS.between(Instant.ofEpochMilli(startTime).atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
	}
}
