/*
 * Tests the plugin end to end through StandInServer: each test feeds console lines to run and
 * compares the printed lines, starting from a fresh server on a JUnit temp plugins folder. A
 * second StandInServer on the same folder reloads data.yml, which is how the tests check that
 * bindings and bans outlast a restart. They expect each change to be saved at once, since the
 * first server is never stopped.
 */
package org.tordavel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plugin on the stand-in server with console lines, as a user does. */
class IpLockPluginTest {

    static final String KICKED = " kicked: You tried taking over someone account, contact admins to lift ban";

    @TempDir
    File plugins;
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(plugins);
    }

    /**
     * Compares the whole printed list, so extra or reordered lines fail too.
     */
    void expect(String line, String... printed) {
        assertEquals(List.of(printed), server.run(line));
    }

    @Test
    void startLogsCountsAndStopLogsDisabled() throws Exception {
        List<String> log = new ArrayList<>();
        Logger.getLogger("IpLock").addHandler(new Handler() {
            public void publish(LogRecord record) { log.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        server.run("login a 1.1.1.1");
        server.run("login a 2.2.2.2");
        new StandInServer(plugins).run("stop");
        assertEquals(List.of("IpLock data loaded (1 bindings, 1 bans)", "IpLock enabled.", "IpLock disabled."),
                log.subList(2, 5));
    }

    @Test
    void loginBindsThenBansAnotherIpUnderAnyName() {
        expect("login Alice 127.0.0.1", "Alice logged in");
        // Same IP under the name in another case passes, since names match ignoring case.
        expect("login ALICE 127.0.0.1", "ALICE logged in");
        expect("login alice ::1", "alice" + KICKED);
        // Bob has no binding, but ::1 is now banned, so he is kicked too.
        expect("login Bob ::1", "Bob" + KICKED);
        // InetAddress prints ::1 in full form, and the ban still names alice rather than Bob.
        expect("iplock bans", "§6=== Banned IPs (1) ===", "§c  0:0:0:0:0:0:0:1  §7(tried: §ealice§7)");
    }

    @Test
    void listAndBansWhenEmpty() {
        expect("iplock list", "§7No IP bindings registered.");
        expect("iplock bans", "§7No banned IPs.");
    }

    @Test
    void unbanAndResetSaveAndMissAndUsage() throws Exception {
        server.run("login a 1.1.1.1");
        server.run("login a 2.2.2.2");
        expect("iplock unban 2.2.2.2", "§aUnbanned IP: 2.2.2.2");
        // Reloading from the same folder checks that the unban was saved.
        server = new StandInServer(plugins);
        expect("iplock reset A", "§aReset IP binding for: A");
        server = new StandInServer(plugins);
        // With both the ban and the binding gone, a binds afresh to the once-banned IP.
        expect("login a 2.2.2.2", "a logged in");
        expect("iplock unban 2.2.2.2", "§cIP not in ban list: 2.2.2.2");
        expect("iplock reset b", "§cNo binding found for: b");
        expect("iplock unban", "§cUsage: /iplock unban <ip>");
        expect("iplock reset", "§cUsage: /iplock reset <username>");
        List<String> usage = server.run("iplock");
        assertEquals("§6IpLock commands:", usage.get(0));
        // A subcommand that matches nothing, LIS here, prints the same help as none.
        assertEquals(usage, server.run("iplock LIS"));
    }

    @Test
    void playerWithoutPermissionIsRefused() {
        expect("as bob iplock list", "§cYou don't have permission to use this command.");
        expect("as bob tab iplock ");
    }

    @Test
    void tabCompletesSubcommandsIpsAndUsernames() {
        server.run("login Alice 10.0.0.1");
        server.run("login Bob 10.0.0.1");
        server.run("login alice ::1");
        server.run("login bob 10.0.0.2");
        // Subcommand prefixes match ignoring case.
        expect("tab iplock UN", "unban");
        expect("tab iplock ", "list", "bans", "unban", "reset");
        expect("tab iplock unban 10", "10.0.0.2");
        expect("tab iplock reset AL", "Alice");
    }

    @Test
    void restartKeepsBindingsAndBansForListAndBans() throws Exception {
        server.run("login a 1.1.1.1");
        server.run("login a ::1");
        server.run("login b 2.2.2.2");
        server = new StandInServer(plugins);
        // a's second login banned ::1, so two bindings and one ban survive the restart.
        expect("iplock list", "§6=== IP Bindings (2) ===", "§e  a  §7->  §f1.1.1.1", "§e  b  §7->  §f2.2.2.2");
        expect("iplock bans", "§6=== Banned IPs (1) ===", "§c  0:0:0:0:0:0:0:1  §7(tried: §ea§7)");
    }
}
