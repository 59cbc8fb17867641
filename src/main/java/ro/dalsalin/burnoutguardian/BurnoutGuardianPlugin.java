/*
 * Tracks how long each online player has been continuously active and turns long streaks into
 * fatigue effects, chat nudges and optional relaxation challenges that pay XP. Joining loads a
 * stored record into an in-memory Session and may grant a break reward. Movement, interaction,
 * fishing and sprint events then update that session. A one-minute timer advances streaks, stages
 * and challenges, and a five-second timer draws particles over idle players. Quitting and
 * disabling write the session back to the database. Per-player state lives in maps keyed by UUID
 * and is touched from event handlers and synchronous scheduler tasks.
 */
package ro.dalsalin.burnoutguardian;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class BurnoutGuardianPlugin extends JavaPlugin implements Listener, CommandExecutor {
    /**
     * Holds one Session per online player, added on join and removed on quit. Handlers that read
     * it skip a player without an entry.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();
    private final Map<UUID, Long> lastSprint = new HashMap<>();

    private BurnoutConfig config;
    private BurnoutDatabase database;

    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private final Random random = new Random();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, before BurnoutConfig reads it.
        saveDefaultConfig();
        this.config = new BurnoutConfig(this);

        this.database = new BurnoutDatabase(this);
        try {
            // A failed init is only logged, and enabling goes on to register the command,
            // listeners and timers.
            this.database.init();
        } catch (SQLException e) {
            getLogger().severe("Failed to init DB: " + e.getMessage());
        }

        // getCommand returns null when the command is not declared in plugin.yml, and this check
        // avoids calling setExecutor on null.
        if (getCommand("burnout") != null) {
            getCommand("burnout").setExecutor(this);
        }
        getServer().getPluginManager().registerEvents(this, this);

        // 20 ticks per second times 60 gives 1200 ticks, about one minute at full speed.
        // tickSessions adds a flat 60 seconds per run, so the streak follows the number of runs
        // rather than wall time.
        long tick = 20L * 60L;
        getServer().getScheduler().runTaskTimer(this, new Runnable() {
            public void run() {
                tickSessions();
            }
        }, tick, tick);

        // 100 ticks, about five seconds between particle bursts.
        long afkTick = 20L * 5L;
        getServer().getScheduler().runTaskTimer(this, new Runnable() {
            public void run() {
                spawnAfkParticles();
            }
        }, afkTick, afkTick);
    }

    @Override
    public void onDisable() {
        // Only players still online have sessions here; players who left were already saved in
        // onQuit.
        for (Session session : sessions.values()) {
            saveSession(session);
        }
        database.close();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // continuousSeconds is not part of the record, so every join starts a streak at zero. The
        // loaded fatigueStage is recomputed from the streak on the first tick.
        BurnoutDatabase.PlayerRecord record = database.load(player.getUniqueId());
        Session session = new Session(record);
        // Counting the join as activity keeps the first tick from treating the player as idle.
        session.lastActivity = System.currentTimeMillis();
        sessions.put(player.getUniqueId(), session);

        long now = System.currentTimeMillis();
        // Only a positive lastSeen is compared. With the defaults, leaving 20 minutes ago gives
        // 1200000 ms / 60000 = 20 minutes, which is at least 15, so 15 XP is granted. A gap of 14
        // minutes 59 seconds truncates to 14 and earns nothing.
        if (record.lastSeen > 0L) {
            long offlineMinutes = (now - record.lastSeen) / 60000L;
            if (offlineMinutes >= config.breakRewardMinutes) {
                int reward = config.rewardXp;
                player.giveExp(reward);
                session.rewards++;
                sendPrivate(player, "<green>Break reward: +" + reward + " XP.</green>");
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removing before saving means later events for this UUID find no session.
        Session session = sessions.remove(event.getPlayer().getUniqueId());
        if (session != null) {
            saveSession(session);
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Every move adds walk distance, steps inside a block too; a head turn adds none.
        Session session = sessions.get(event.getPlayer().getUniqueId());
        if (session != null && session.walkChallenge != null) {
            session.walkChallenge.addDistance(event.getFrom(), event.getTo());
        }
        // Head turns and movement within the same block are ignored, so looking around alone does
        // not reset the AFK timer.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX()
            && event.getFrom().getBlockY() == event.getTo().getBlockY()
            && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }
        if (session != null) {
            session.lastActivity = System.currentTimeMillis();
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Session session = sessions.get(event.getPlayer().getUniqueId());
        if (session != null) {
            session.lastActivity = System.currentTimeMillis();
        }
    }

    @EventHandler
    public void onFish(PlayerFishEvent event) {
        // Only a landed catch counts; every other fishing state is ignored.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) {
            return;
        }
        Session session = sessions.get(event.getPlayer().getUniqueId());
        if (session != null && session.fishingChallenge != null) {
            session.fishingChallenge.onCatch(event.getPlayer());
        }
    }

    @EventHandler
    public void onSprint(PlayerToggleSprintEvent event) {
        if (event.isSprinting()) {
            lastSprint.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
            // With fail-on-sprint on, a sprint ends a running calm walk with no reward; a later tick
            // may offer a new one, as for an expired challenge.
            Session session = sessions.get(event.getPlayer().getUniqueId());
            if (session != null && session.walkChallenge != null && session.walkChallenge.failOnSprint) {
                session.walkChallenge = null;
                event.getPlayer().sendMessage(ChatColor.RED + "Calm walk failed: no sprinting.");
            }
        }
    }

    /**
     * Runs once a minute for each online player that has a session, in a fixed order: count
     * activity, derive the stage from the updated streak, apply effects for that stage, offer
     * challenges, then check expiry.
     */
    private void tickSessions() {
        if (!config.enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Player player : Bukkit.getOnlinePlayers()) {
            Session session = sessions.get(player.getUniqueId());
            if (session == null) {
                continue;
            }
            // Idle time up to afkSeconds still counts as active. With the defaults, 290 s since
            // the last activity is within 300000 ms, so 60 s are added. At 400 s idle the player
            // is inactive, but the streak survives until idle time reaches 600000 ms (10 minutes),
            // when it drops to zero.
            boolean active = (now - session.lastActivity) <= (config.afkSeconds * 1000L);
            if (active) {
                session.continuousSeconds += 60L;
                session.totalSeconds += 60L;
                session.softAfk = false;
            } else {
                if (now - session.lastActivity >= config.breakResetMinutes * 60000L) {
                    session.continuousSeconds = 0L;
                }
                if (config.softAfkEnabled) {
                    session.softAfk = true;
                }
            }

            int newStage = computeStage(session.continuousSeconds);
            // An encouragement goes out on any change to a nonzero stage, but not on a drop to
            // zero.
            if (newStage != session.fatigueStage) {
                session.fatigueStage = newStage;
                if (newStage > 0) {
                    sendEncouragement(player);
                }
            }

            // Called on every tick, not only on a stage change, so effects lasting one timer
            // period are renewed each minute.
            applyFatigue(player, session.fatigueStage);

            // A challenge is offered only when none is running. Both checks use >=, so a stage-3
            // player gets both challenges.
            if (session.fatigueStage >= 2 && session.fishingChallenge == null) {
                session.fishingChallenge = new FishingChallenge(player.getUniqueId(), config.fishTarget, config.fishTimeSeconds);
                sendPrivate(player, "<aqua>Relax challenge:</aqua> Catch " + config.fishTarget + " fish in " + config.fishTimeSeconds + "s.");
            }
            if (session.fatigueStage >= 3 && session.walkChallenge == null) {
                session.walkChallenge = new WalkChallenge(player.getUniqueId(), config.walkDistance, config.walkTimeSeconds, config.walkFailOnSprint);
                sendPrivate(player, "<aqua>Calm walk:</aqua> Walk " + config.walkDistance + " blocks in " + config.walkTimeSeconds + "s.");
            }

            // Expiry is checked after creation, so a challenge cleared here is offered again on
            // the next tick if the stage still qualifies. An expired challenge ends silently with
            // no reward.
            if (session.fishingChallenge != null && session.fishingChallenge.isExpired()) {
                session.fishingChallenge = null;
            }
            if (session.walkChallenge != null && session.walkChallenge.isExpired()) {
                session.walkChallenge = null;
            }
        }
    }

    /**
     * Truncates to whole minutes and compares from the highest threshold down, so the first match
     * wins. With the defaults, 7500 s is 125 minutes, which is below 180 but at least 120, giving
     * stage 2.
     */
    private int computeStage(long continuousSeconds) {
        long minutes = continuousSeconds / 60L;
        if (minutes >= config.stage3Minutes) {
            return 3;
        }
        if (minutes >= config.stage2Minutes) {
            return 2;
        }
        if (minutes >= config.stage1Minutes) {
            return 1;
        }
        return 0;
    }

    private void applyFatigue(Player player, int stage) {
        if (stage <= 0) {
            return;
        }
        // Converts seconds to ticks: the default 60 s becomes 1200 ticks, the same length as the
        // timer period.
        int duration = config.effectDurationSeconds * 20;
        int amp;
        if (stage == 1) {
            amp = config.stage1Amplifier;
        } else if (stage == 2) {
            amp = config.stage2Amplifier;
        } else {
            amp = config.stage3Amplifier;
        }
        // The booleans mean not ambient, no particles and icon shown. All three effects share the
        // stage's amplifier.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, duration, amp, false, false, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, duration, amp, false, false, true));
        player.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, duration, amp, false, false, true));
    }

    private void sendEncouragement(Player player) {
        List<String> list = config.encouragement;
        if (list == null || list.isEmpty()) {
            return;
        }
        // nextInt(size) yields 0 to size-1, a valid index for any non-empty list.
        String msg = list.get(random.nextInt(list.size()));
        sendPrivate(player, "<gold>BurnoutGuardian:</gold> <gray>" + msg + "</gray>");
    }

    private void sendPrivate(Player player, String miniMsg) {
        // MiniMessage parses tags such as <green> into a formatted component. Inserted text is
        // joined into the markup as is, so any tags inside it are parsed too.
        player.sendMessage(miniMessage.deserialize(miniMsg));
    }

    private void spawnAfkParticles() {
        if (!config.softAfkEnabled) {
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            Session session = sessions.get(player.getUniqueId());
            if (session != null && session.softAfk) {
                // Spawns six particles spread about 0.3 blocks sideways and 0.5 vertically around
                // a point 1.2 blocks above the feet, with an extra (speed) value of 0.01.
                player.getWorld().spawnParticle(
                    config.softAfkParticle,
                    player.getLocation().add(0.0, 1.2, 0.0),
                    6,
                    0.3, 0.5, 0.3,
                    0.01
                );
            }
        }
    }

    private void saveSession(Session session) {
        // lastSeen is stamped with the save time, which onJoin later uses to measure the break.
        // The streak, AFK flag and challenges are not stored.
        BurnoutDatabase.PlayerRecord record = new BurnoutDatabase.PlayerRecord(
            session.uuid,
            session.totalSeconds,
            session.fatigueStage,
            System.currentTimeMillis(),
            session.rewards
        );
        database.save(record);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Pattern-matching instanceof binds player only for player senders; any other sender gets
        // a refusal.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is player-only.");
            return true;
        }
        Session session = sessions.get(player.getUniqueId());
        if (session == null) {
            player.sendMessage(ChatColor.RED + "Session not ready.");
            return true;
        }

        // With no argument or "status", shows the streak in whole minutes and the current stage.
        if (args.length == 0 || "status".equalsIgnoreCase(args[0])) {
            long minutes = session.continuousSeconds / 60L;
            player.sendMessage(ChatColor.AQUA + "BurnoutGuardian" + ChatColor.GRAY + ": "
                + "continuous " + ChatColor.YELLOW + minutes + "m"
                + ChatColor.GRAY + ", stage " + ChatColor.GOLD + session.fatigueStage);
            return true;
        }

        if ("admin".equalsIgnoreCase(args[0])) {
            // The permission check covers every admin subcommand, including the usage reply.
            if (!player.hasPermission("burnoutguardian.admin")) {
                player.sendMessage(ChatColor.RED + "No permission.");
                return true;
            }
            if (args.length >= 2 && "reload".equalsIgnoreCase(args[1])) {
                // Updates the shared BurnoutConfig fields in place, so sessions read the new
                // values from their next use. Timer periods, and the targets and deadlines of
                // running challenges, keep their old values.
                config.reload();
                player.sendMessage(ChatColor.GREEN + "BurnoutGuardian config reloaded.");
                return true;
            }
            if (args.length >= 3 && "reset".equalsIgnoreCase(args[1])) {
                // Bukkit.getPlayer looks up an online player by name, so an offline player is
                // reported as not found.
                Player target = Bukkit.getPlayer(args[2]);
                if (target == null) {
                    player.sendMessage(ChatColor.RED + "Player not found.");
                    return true;
                }
                Session targetSession = sessions.get(target.getUniqueId());
                // An online player without a session gets no reply. A reset clears the streak and
                // stage, but active effects and running challenges are left alone.
                if (targetSession != null) {
                    targetSession.continuousSeconds = 0L;
                    targetSession.fatigueStage = 0;
                    player.sendMessage(ChatColor.GREEN + "Reset burnout for " + target.getName());
                }
                return true;
            }
            player.sendMessage(ChatColor.YELLOW + "Usage: /burnout admin <reload|reset <player>>");
            return true;
        }

        player.sendMessage(ChatColor.YELLOW + "Usage: /burnout status | /burnout admin");
        return true;
    }

    /**
     * Holds mutable per-player state. totalSeconds, fatigueStage and rewards come from the stored
     * record, while the streak, last activity, AFK flag and challenges exist only in memory.
     */
    private static class Session {
        private final UUID uuid;
        private long totalSeconds;
        private long continuousSeconds;
        private int fatigueStage;
        private long lastActivity;
        private int rewards;
        private boolean softAfk;

        private FishingChallenge fishingChallenge;
        private WalkChallenge walkChallenge;

        private Session(BurnoutDatabase.PlayerRecord record) {
            this.uuid = record.uuid;
            this.totalSeconds = record.totalSeconds;
            this.fatigueStage = record.fatigueStage;
            this.rewards = record.rewards;
        }
    }

    /**
     * Non-static so it can reach the plugin's config and sessions. It counts catches toward a
     * target before a fixed wall-clock deadline.
     */
    private class FishingChallenge {
        private final UUID uuid;
        private final int target;
        private int progress;
        private final long expiresAt;

        private FishingChallenge(UUID uuid, int target, int timeSeconds) {
            this.uuid = uuid;
            this.target = target;
            // Multiplying by 1000L makes the product a long, so large second counts cannot
            // overflow an int.
            this.expiresAt = System.currentTimeMillis() + (timeSeconds * 1000L);
        }

        private void onCatch(Player player) {
            // Ignores a catch reported for any player other than the owner.
            if (!player.getUniqueId().equals(uuid)) {
                return;
            }
            progress++;
            // Reaching the target pays rewardXp and detaches the challenge from the session, so
            // later catches no longer count; a target of 3 pays on the third catch. The deadline
            // is enforced only by the minute tick, so a catch after expiresAt but before that tick
            // still counts.
            if (progress >= target) {
                player.giveExp(config.rewardXp);
                player.sendMessage(ChatColor.GREEN + "Fishing break complete. Reward XP granted.");
                Session session = sessions.get(uuid);
                if (session != null) {
                    session.fishingChallenge = null;
                }
            }
        }

        private boolean isExpired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    /**
     * Adds up the distance between successive move events toward targetDistance before a fixed
     * deadline. failOnSprint is read by the sprint handler.
     */
    private class WalkChallenge {
        private final UUID uuid;
        private final int targetDistance;
        private final long expiresAt;
        private final boolean failOnSprint;
        private double progress;

        private WalkChallenge(UUID uuid, int targetDistance, int timeSeconds, boolean failOnSprint) {
            this.uuid = uuid;
            this.targetDistance = targetDistance;
            this.expiresAt = System.currentTimeMillis() + (timeSeconds * 1000L);
            this.failOnSprint = failOnSprint;
        }

        private void addDistance(Location from, Location to) {
            // Location.distance throws for locations in different worlds, so a move across worlds
            // adds nothing.
            if (!from.getWorld().equals(to.getWorld())) {
                return;
            }
            // Uses full 3D distance, so vertical motion counts as well as horizontal. With a
            // target of 200, steps of 0.2 blocks need about 1000 move events.
            progress += from.distance(to);
            if (progress >= targetDistance) {
                // XP goes only to a player found online, but the session's challenge is cleared
                // either way.
                Player player = Bukkit.getPlayer(uuid);
                if (player != null) {
                    player.giveExp(config.rewardXp);
                    player.sendMessage(ChatColor.GREEN + "Calm walk complete. Reward XP granted.");
                }
                Session session = sessions.get(uuid);
                if (session != null) {
                    session.walkChallenge = null;
                }
            }
        }

        /**
         * Returns true only strictly after the deadline, and is called only from the minute tick.
         */
        private boolean isExpired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }
}
