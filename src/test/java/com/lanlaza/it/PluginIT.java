/*
 * Integration tests of feature sets in the Plugin Manager window, each a full install of Demo into
 * <home>/Demo through RemoteInstallIT.install. The plugins system property tells the Install
 * driver which button to press there. Stage.packages builds package folders from named
 * descriptions, which are either served by a test update server or read as a local folder. Each
 * test checks the closing message, which files exist under Demo/plugins, and the .inst_Demo log
 * that records the application, its feature sets and the installed files.
 */
package com.lanlaza.it;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Job 7: PluginManager installs, updates and removes feature sets, from the server and from .fts files. */
public class PluginIT {
    /**
     * A leading -D argument, so Stage.drive passes it to the JVM; the Install driver then clicks
     * this button in the Plugin Manager window.
     */
    static final String AVAILABLE = "-Dplugins=Select Available";

    @Test
    public void remoteInstallOffersOnlyFittingSetsAndInstallsThem() throws Exception {
        File home = Stage.temp("home");
        // The server options are spelled out because a varargs call cannot mix AVAILABLE with the
        // array from Stage.remote.
        Proc p = RemoteInstallIT.install(home, AVAILABLE, "--server", "localhost", "--sslPort", "" + Stage.server());
        assertTrue(p.out, p.out.contains("The Demo installation has finished."));
        File plugins = new File(home, "Demo/plugins");
        assertTrue(new File(plugins, "extras-1.1.txt").exists() && new File(plugins, "addon.txt").exists());
        assertTrue(!new File(plugins, "extras-1.0.txt").exists() && !new File(plugins, "foreign.txt").exists());
        String log = RemoteInstallIT.read(new File(home, "Demo/.inst_Demo"));
        assertTrue(log, log.contains("#INSTALL_FEATURE_SET: Extras\n#VERSION: 1.1") && log.contains("#INSTALL_FEATURE_SET: Addon"));
        assertTrue(log, log.contains("FILE:" + new File(plugins, "addon.txt")));
    }

    @Test
    public void serverWithoutSetsShowsNoPluginManager() throws Exception {
        File home = Stage.temp("home");
        // A package folder holding only the application, so its own server, started by
        // Stage.server(appOnly), has no feature sets to list.
        File appOnly = Stage.packages(Stage.temp("apponly"), "demo-2.0");
        Proc p = RemoteInstallIT.install(home, AVAILABLE, "--server", "localhost", "--sslPort", "" + Stage.server(appOnly));
        assertTrue(p.out, p.out.contains("The Demo installation has finished.") && !p.out.contains("WINDOW: Plugin Manager"));
    }

    @Test
    public void localUpdateReplacesTheOlderSetAndRemoveDeletesIt() throws Exception {
        File home = Stage.temp("home");
        File plugins = new File(home, "Demo/plugins");
        File older = Stage.packages(Stage.temp("older"), "demo-2.0", "extras-1.0");
        // -Dfolder is the path the Install driver types into the first field of the opening
        // window.
        Proc first = RemoteInstallIT.install(home, AVAILABLE, LocalInstallIT.LOCAL, "-Dfolder=" + older);
        assertTrue(first.out, first.out.contains("has finished.") && new File(plugins, "extras-1.0.txt").exists());

        File newer = Stage.packages(Stage.temp("newer"), "demo-2.0", "extras-1.1", "addon-1.0");
        // Without -Dplugins the driver presses only Continue in the Plugin Manager, so the
        // installed Extras is expected to be updated while Addon stays uninstalled.
        Proc update = RemoteInstallIT.install(home, LocalInstallIT.LOCAL, "-Dfolder=" + newer);
        assertTrue(update.out, update.out.contains("has finished."));
        assertTrue(new File(plugins, "extras-1.1.txt").exists() && !new File(plugins, "extras-1.0.txt").exists());
        assertTrue(!new File(plugins, "addon.txt").exists());

        // remove makes the driver switch to the second tab and press Select All before Continue.
        Proc remove = RemoteInstallIT.install(home, "-Dplugins=remove", LocalInstallIT.LOCAL, "-Dfolder=" + newer);
        assertTrue(remove.out, remove.out.contains("has finished."));
        assertTrue(!new File(plugins, "extras-1.1.txt").exists());
        String log = RemoteInstallIT.read(new File(home, "Demo/.inst_Demo"));
        // The application's own entry must stay in the log after its feature set is removed.
        assertTrue(log, !log.contains("#INSTALL_FEATURE_SET: Extras") && log.contains("#INSTALL: Demo"));
    }
}
