/*
 * Runs the plug-in end to end. start optionally writes config.yml into a fresh temporary server
 * root, builds the stub Server, loads the compiled classes and joins Alex. Each test then advances
 * ticks, fires events and runs commands. Results are read from server.shown and from players.db
 * through a separate JDBC connection. reconfigure must follow start, since it reloads through a
 * running server.
 */
package ro.dalsalin.burnoutguardian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in as the stand-in server loads it from target/classes through plugin.yml. */
class BurnoutGuardianPluginTest {
    /**
     * At 20 ticks a second, tick(2 * MINUTE) is two minutes of server time.
     */
    private static final int MINUTE = 1200;

    /**
     * A new empty folder for each test, so no config.yml or players.db carries over between tests.
     */
    @TempDir
    File root;
    private Server server;
    private Player alex;

    /** Writes these config.yml lines, when any, before the plug-in starts; then Alex joins. */
    private void start(String... config) throws Exception {
        // With no lines nothing is written, and the plug-in makes its own default config.yml, as
        // the first test checks.
        if (config.length > 0) {
            write(config);
        }
        server = new Server(root);
        server.out = null;
        // Needs a compiled build: the main classes and plugin.yml are loaded from target/classes.
        server.load(new File("target/classes"));
        alex = server.join("Alex");
    }

    private void write(String... config) throws Exception {
        File folder = new File(root, "plugins/BurnoutGuardian");
        folder.mkdirs();
        // Each argument becomes one line, so a whole section can be passed in flow style such as
        // "fatigue: {stage1-minutes: 1}".
        Files.write(new File(folder, "config.yml").toPath(), List.of(config));
    }

    /** Rewrites config.yml and reloads it as an op. */
    private void reconfigure(String... config) throws Exception {
        write(config);
        // The stub grants every permission to names in ops, so this makes Alex an admin for the
        // reload.
        server.ops.add("Alex");
        server.command(alex, "burnout admin reload");
    }

    private String said(CommandSender sender, String command) {
        server.command(sender, command);
        // Gives the last shown line, which is the reply only when the command shows something.
        return server.shown.get(server.shown.size() - 1);
    }

    private long count(String line) {
        return server.shown.stream().filter(line::equals).count();
    }

    private long totalSeconds() throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(root, "plugins/BurnoutGuardian/players.db"))) {
            ResultSet result = db.createStatement().executeQuery("SELECT total_seconds FROM players");
            return result.next() ? result.getLong(1) : -1;
        }
    }

    @Test
    void enableWritesConfigAndRegistersCommandAndDisableSavesOnlinePlayers() throws Exception {
        start();
        assertTrue(new File(root, "plugins/BurnoutGuardian/config.yml").exists());
        assertEquals("Alex: BurnoutGuardian: continuous 0m, stage 0", said(alex, "burnout status"));
        server.tick(MINUTE);
        server.stop();
        // One minute tick counted 60 seconds, and stop's onDisable saved them although Alex never
        // quit.
        assertEquals(60, totalSeconds());
    }

    @Test
    void activePlayerGainsAMinuteEachMinuteTick() throws Exception {
        start();
        server.tick(2 * MINUTE);
        assertEquals("Alex: BurnoutGuardian: continuous 2m, stage 0", said(alex, "burnout"));
    }

    @Test
    void idlePlayerKeepsTimeUntilBreakResetAndDisabledPluginCountsNothing() throws Exception {
        start();
        server.tick(2 * MINUTE);
        // afk-seconds 0 and the 5 ms sleep make Alex idle by the next tick, so that minute leaves
        // his 2m unchanged.
        reconfigure("afk-seconds: 0");
        Thread.sleep(5);
        server.tick(MINUTE);
        assertEquals("Alex: BurnoutGuardian: continuous 2m, stage 0", said(alex, "burnout"));
        // With break-reset-minutes 0 the same idle minute counts as a break and clears the
        // continuous time.
        reconfigure("afk-seconds: 0", "break-reset-minutes: 0");
        Thread.sleep(5);
        server.tick(MINUTE);
        assertEquals("Alex: BurnoutGuardian: continuous 0m, stage 0", said(alex, "burnout"));
        reconfigure("enabled: false");
        server.tick(MINUTE);
        assertEquals("Alex: BurnoutGuardian: continuous 0m, stage 0", said(alex, "burnout"));
    }

    @Test
    void fatigueStagesApplyTheirAmplifiersAndEncourageOnlyOnARise() throws Exception {
        start("fatigue: {stage1-minutes: 1, stage2-minutes: 2, stage3-minutes: 3, stage2-amplifier: 5,"
            + " stage3-amplifier: 6, effect-duration-seconds: 2}", "encouragement-messages: [Stretch.]");
        // Trace: minute 1 reaches stage 1 (slowness, amplifier 0), minute 2 reaches stage 2
        // (weakness 5), and minutes 3 and 4 are at stage 3 (mining fatigue 6, twice). Two seconds
        // is 40 ticks. The message comes at the three rises but not at minute 4, where the stage
        // stays 3.
        server.tick(4 * MINUTE);
        assertEquals(1, count("Alex: effect SLOWNESS amplifier 0 for 40 ticks"));
        assertEquals(1, count("Alex: effect WEAKNESS amplifier 5 for 40 ticks"));
        assertEquals(2, count("Alex: effect MINING_FATIGUE amplifier 6 for 40 ticks"));
        assertEquals(3, count("Alex: BurnoutGuardian: Stretch."));
        assertEquals("Alex: BurnoutGuardian: continuous 4m, stage 3", said(alex, "burnout"));
    }

    @Test
    void fishingBreakCountsOnlyCaughtFishAndPaysXp() throws Exception {
        // Zero thresholds give the fishing challenge at the first minute tick; target-fish 2 needs
        // two catches.
        start("fatigue: {stage1-minutes: 0, stage2-minutes: 0}", "minigames: {fishing: {target-fish: 2}}");
        server.tick(MINUTE);
        assertEquals(1, count("Alex: Relax challenge: Catch 2 fish in 300s."));
        // The FISHING state is not a catch and adds nothing.
        server.getPluginManager().callEvent(new PlayerFishEvent(alex, PlayerFishEvent.State.FISHING));
        server.getPluginManager().callEvent(new PlayerFishEvent(alex, PlayerFishEvent.State.CAUGHT_FISH));
        assertEquals(0, count("Alex: +15 XP"));
        server.getPluginManager().callEvent(new PlayerFishEvent(alex, PlayerFishEvent.State.CAUGHT_FISH));
        assertEquals(1, count("Alex: +15 XP"));
        assertEquals(1, count("Alex: Fishing break complete. Reward XP granted."));
    }

    @Test
    void calmWalkPaysXpForTheDistance() throws Exception {
        start("fatigue: {stage1-minutes: 0, stage2-minutes: 0, stage3-minutes: 0}", "minigames: {walk: {distance-blocks: 10}}");
        server.tick(MINUTE);
        assertEquals(1, count("Alex: Calm walk: Walk 10 blocks in 300s."));
        // Quarter-block steps, three in four of them inside one block, add up to the 10 blocks.
        for (int step = 1; step <= 40; step++) {
            // 40 steps of 0.25 add to exactly 10.0 in floating point, so the reward comes on the
            // last step.
            server.move(alex, step / 4.0, 64, 0);
        }
        assertEquals(1, count("Alex: +15 XP"));
        assertEquals(1, count("Alex: Calm walk complete. Reward XP granted."));
    }

    @Test
    void expiredChallengesAreDroppedAndOfferedAnew() throws Exception {
        start("fatigue: {stage1-minutes: 0, stage2-minutes: 0, stage3-minutes: 0}",
            "minigames: {fishing: {target-fish: 1, time-seconds: -1}, walk: {distance-blocks: 1, time-seconds: -1}}");
        // time-seconds -1 makes each challenge expire at once, so the second minute tick drops
        // both and offers them again.
        server.tick(2 * MINUTE);
        assertEquals(2, count("Alex: Relax challenge: Catch 1 fish in -1s."));
        assertEquals(2, count("Alex: Calm walk: Walk 1 blocks in -1s."));
        server.getPluginManager().callEvent(new PlayerFishEvent(alex, PlayerFishEvent.State.CAUGHT_FISH));
        server.move(alex, 5, 64, 0);
        assertEquals(0, count("Alex: +15 XP"));
    }

    @Test
    void sprintFailsACalmWalkOnlyWithFailOnSprintOn() throws Exception {
        start("fatigue: {stage1-minutes: 0, stage2-minutes: 0, stage3-minutes: 0}", "minigames: {walk: {distance-blocks: 10}}");
        server.tick(MINUTE);
        server.getPluginManager().callEvent(new PlayerToggleSprintEvent(alex, true));
        assertEquals(1, count("Alex: Calm walk failed: no sprinting."));
        // From 0 64 0 to 6 64 8 is sqrt(36 + 64) = 10 blocks, enough to finish if the sprint had
        // not failed the walk.
        server.move(alex, 6, 64, 8);
        assertEquals(0, count("Alex: +15 XP"));
        reconfigure("fatigue: {stage1-minutes: 0, stage2-minutes: 0, stage3-minutes: 0}",
            "minigames: {walk: {distance-blocks: 10, fail-on-sprint: false}}");
        server.tick(MINUTE);
        assertEquals(2, count("Alex: Calm walk: Walk 10 blocks in 300s."));
        server.getPluginManager().callEvent(new PlayerToggleSprintEvent(alex, true));
        // Alex stands at 6 64 8 after the earlier move, so going back to the origin is again 10
        // blocks.
        server.move(alex, 0, 64, 0);
        assertEquals(1, count("Alex: +15 XP"));
    }

    @Test
    void idlePlayerGetsTheConfiguredParticleAboveThem() throws Exception {
        start("afk-seconds: 0", "soft-afk: {particle: flame}");
        Thread.sleep(5);
        server.tick(MINUTE);
        // Alex joined at y 64, so the particles appear 1.2 above him at 65.2; the lowercase name
        // matched FLAME.
        assertEquals(1, count("particle FLAME x6 at 0.0 65.2 0.0"));
    }

    @Test
    void unknownParticleAndEmptyEncouragementListFallBack() throws Exception {
        start("afk-seconds: 0", "soft-afk: {particle: glitter}", "encouragement-messages: []", "fatigue: {stage1-minutes: 0}");
        Thread.sleep(5);
        server.tick(MINUTE);
        // glitter names no particle, so HAPPY_VILLAGER is used; the empty list falls back to one
        // of three built-in messages, so the counts sum to 1.
        assertEquals(1, count("particle HAPPY_VILLAGER x6 at 0.0 65.2 0.0"));
        assertEquals(1, count("Alex: BurnoutGuardian: Take a short break to recharge.")
            + count("Alex: BurnoutGuardian: Breathe, stretch, and come back stronger.")
            + count("Alex: BurnoutGuardian: You are doing great. A quick pause helps."));
    }

    @Test
    void rejoinRestoresTheRecordAndPaysTheBreakRewardButAFirstJoinDoesNot() throws Exception {
        // break-reward-minutes 0 makes any rejoin pay, while a first join, with no saved record,
        // pays nothing.
        start("break-reward-minutes: 0", "fatigue: {stage1-minutes: 1}");
        assertEquals(0, count("Alex: +15 XP"));
        server.tick(2 * MINUTE);
        // Quitting saves the record; rejoining restores stage 1 and the 120 seconds but starts
        // continuous time at 0.
        server.quit(alex);
        alex = server.join("Alex");
        assertEquals(1, count("Alex: +15 XP"));
        assertEquals(1, count("Alex: Break reward: +15 XP."));
        assertEquals("Alex: BurnoutGuardian: continuous 0m, stage 1", said(alex, "burnout status"));
        assertEquals(120, totalSeconds());
    }

    @Test
    void commandIsPlayerOnlyAndAnUnknownWordGivesUsage() throws Exception {
        start();
        assertEquals("console: This command is player-only.", said(server.console, "burnout status"));
        assertEquals("Alex: Usage: /burnout status | /burnout admin", said(alex, "burnout dance"));
    }

    @Test
    void reloadNeedsAdminAndRereadsConfigFromDisk() throws Exception {
        start();
        assertEquals("Alex: No permission.", said(alex, "burnout admin reload"));
        reconfigure("fatigue: {stage1-minutes: 0}");
        assertEquals("Alex: BurnoutGuardian config reloaded.", server.shown.get(server.shown.size() - 1));
        server.tick(MINUTE);
        assertEquals("Alex: BurnoutGuardian: continuous 1m, stage 1", said(alex, "burnout"));
    }

    @Test
    void resetClearsAnotherPlayersTimeAndReportsUnknownNamesAndShortForms() throws Exception {
        start("fatigue: {stage1-minutes: 1}");
        Player bob = server.join("Bob");
        server.tick(MINUTE);
        server.ops.add("Alex");
        // The stub looks names up ignoring case, so "bob" finds Bob, and the reply uses his stored
        // name.
        assertEquals("Alex: Reset burnout for Bob", said(alex, "burnout admin reset bob"));
        assertEquals("Bob: BurnoutGuardian: continuous 0m, stage 0", said(bob, "burnout"));
        assertEquals("Alex: BurnoutGuardian: continuous 1m, stage 1", said(alex, "burnout"));
        assertEquals("Alex: Player not found.", said(alex, "burnout admin reset Nobody"));
        // A reset with no name falls back to the admin usage line.
        assertEquals("Alex: Usage: /burnout admin <reload|reset <player>>", said(alex, "burnout admin reset"));
    }
}
