/*
 * Stores each player's totals as one row of a players table keyed by the UUID string, through a
 * single JDBC connection that init opens and close ends. init has to run before load and save,
 * which otherwise fall back quietly. save upserts with INSERT OR REPLACE, and load turns the row
 * back into an immutable PlayerRecord.
 */
package ro.dalsalin.burnoutguardian;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

/**
 * Keeps one row per player in a SQLite file in the plugin's data folder. Only init throws; load,
 * save and close log SQL errors, and without a connection load gives a fresh record.
 */
public class BurnoutDatabase {
    private final BurnoutGuardianPlugin plugin;
    /**
     * Null until init reaches getConnection; load and save test it to skip the database.
     */
    private Connection connection;

    public BurnoutDatabase(BurnoutGuardianPlugin plugin) {
        this.plugin = plugin;
    }

    public void init() throws SQLException {
        // getConnection below needs this folder to exist before it can create players.db in it;
        // mkdirs returning false for an existing folder is harmless.
        plugin.getDataFolder().mkdirs();
        connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "players.db"));
        try (Statement statement = connection.createStatement()) {
            // IF NOT EXISTS keeps earlier rows when init runs on an existing file.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS players (uuid TEXT PRIMARY KEY, total_seconds INTEGER,"
                + " fatigue_stage INTEGER, last_seen INTEGER, rewards INTEGER)");
        }
    }

    /** A player never seen gets zeros and a lastSeen of 0. */
    public PlayerRecord load(UUID uuid) {
        if (connection != null) {
            try (PreparedStatement statement = connection.prepareStatement(
                "SELECT total_seconds, fatigue_stage, last_seen, rewards FROM players WHERE uuid = ?")) {
                statement.setString(1, uuid.toString());
                // Closing the statement at the end of the try also closes this result set.
                ResultSet result = statement.executeQuery();
                // At most one row can match, since uuid is the primary key.
                if (result.next()) {
                    return new PlayerRecord(uuid, result.getLong(1), result.getInt(2), result.getLong(3), result.getInt(4));
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to load " + uuid + ": " + e.getMessage());
            }
        }
        // Reached for a missing row and also after a logged SQL error, so callers get zeros either
        // way.
        return new PlayerRecord(uuid, 0L, 0, 0L, 0);
    }

    /** Writes the record over any earlier one for the same player. */
    public void save(PlayerRecord record) {
        if (connection == null) {
            return;
        }
        // Positional VALUES must follow the CREATE TABLE column order: uuid, total_seconds,
        // fatigue_stage, last_seen, rewards.
        try (PreparedStatement statement = connection.prepareStatement("INSERT OR REPLACE INTO players VALUES (?, ?, ?, ?, ?)")) {
            statement.setString(1, record.uuid.toString());
            statement.setLong(2, record.totalSeconds);
            statement.setInt(3, record.fatigueStage);
            statement.setLong(4, record.lastSeen);
            statement.setInt(5, record.rewards);
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to save " + record.uuid + ": " + e.getMessage());
        }
    }

    public void close() {
        if (connection == null) {
            return;
        }
        try {
            // The field still holds the closed connection afterwards, so a later load or save
            // fails inside its try and is only logged.
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to close DB: " + e.getMessage());
        }
    }

    /** lastSeen is in epoch milliseconds, 0 for a player never seen. */
    public static class PlayerRecord {
        public final UUID uuid;
        public final long totalSeconds;
        public final int fatigueStage;
        public final long lastSeen;
        public final int rewards;

        public PlayerRecord(UUID uuid, long totalSeconds, int fatigueStage, long lastSeen, int rewards) {
            this.uuid = uuid;
            this.totalSeconds = totalSeconds;
            this.fatigueStage = fatigueStage;
            this.lastSeen = lastSeen;
            this.rewards = rewards;
        }
    }
}
