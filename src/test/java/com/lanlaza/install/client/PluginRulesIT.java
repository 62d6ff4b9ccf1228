/*
 * Integration tests of the rules by which PluginManager lists feature sets, using the sample
 * packages. manager writes a fake .inst_Demo log that names the installed sets, builds the manager
 * on the event thread and calls its private initSearch. The tests then read the private lists and
 * tables through get, and compare sorted "name version" strings produced by names. Table edits
 * also go through the event thread so the model's listeners run as they would for a user. The last
 * test calls InstallConnection.removeGroupDuplicates directly on sets built in memory.
 */
package com.lanlaza.install.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanlaza.install.common.InstallConnection;
import com.lanlaza.install.pib.Application;
import com.lanlaza.install.pib.FeatureSet;
import com.lanlaza.it.Stage;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The rules PluginManager offers sets by, over the sample .fts files of a local folder. */
public class PluginRulesIT {
    static PluginManager manager(String appVersion) throws Exception {
        return manager(appVersion, null);
    }

    /** A manager over the sample sets for Demo at this version, with these sets (name:version) logged as installed. */
    static PluginManager manager(String appVersion, String... installed) throws Exception {
        Stage.server();
        new Updater();
        // LOCALDIST is static, so once set it stays true for every later test in the same JVM.
        Updater.LOCALDIST = true;
        Application app = Updater.getApplication(new File(Stage.PACKAGES, "Demo_2.0"));
        app.setVersion(appVersion);
        File installDir = Stage.temp("plugins");
        // Each "name:version" entry adds a block to the log with the range 1.0 to 3.0 and priority
        // 0. For example, "Extras:1.1" splits into the name Extras and the version 1.1.
        StringBuilder log = new StringBuilder("#INSTALL: Demo\n#VERSION: 2.0\n");
        for (String set : installed == null ? new String[0] : installed) {
            String[] nv = set.split(":");
            log.append("#INSTALL_FEATURE_SET: ").append(nv[0]).append("\n#VERSION: ").append(nv[1])
                    .append("\n#MIN_APP_VERSION: 1.0\n#MAX_APP_VERSION: 3.0\n#FEATURE_SET_PRIORITY: 0\n");
        }
        // The log must exist in the install folder before the manager is built.
        java.nio.file.Files.write(new File(installDir, ".inst_Demo").toPath(), log.toString().getBytes());
        // A one-element array lets the lambda hand its result out, since a lambda can only capture
        // effectively final locals.
        PluginManager[] pm = new PluginManager[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                pm[0] = new PluginManager(null, null, app, installDir, Stage.PACKAGES, null, null, false);
                Method init = PluginManager.class.getDeclaredMethod("initSearch");
                init.setAccessible(true);
                init.invoke(pm[0]);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are wrapped here, and
                // invokeAndWait rethrows them to the caller as an InvocationTargetException.
                throw new IllegalStateException(e);
            }
        });
        return pm[0];
    }

    /**
     * The cast to the caller's T is unchecked, so a wrong field type only fails with a
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(PluginManager pm, String field) throws Exception {
        Field f = PluginManager.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(pm);
    }

    static TreeSet<String> names(List<FeatureInstallEntry> entries) {
        // The TreeSet sorts and removes duplicates, so list order does not matter. For example,
        // Extras 1.1 and Addon 1.0 give "[Addon 1.0, Extras 1.1]".
        TreeSet<String> names = new TreeSet<>();
        for (FeatureInstallEntry e : entries) {
            names.add(e.getName() + " " + e.getVersion());
        }
        return names;
    }

    @Test
    public void offersOnlyThisApplicationsSetsWithinItsVersionRange() throws Exception {
        // At version 2.0 the complete list holds both Extras versions. At 0.5 it holds only
        // Legacy, and 2.0.1 gives the same result as 2.0. The install list keeps just Extras 1.1.
        assertEquals("[Addon 1.0, Extras 1.0, Extras 1.1]", names(get(manager("2.0"), "fListComplete")).toString());
        assertEquals("[Legacy 1.0]", names(get(manager("0.5"), "fListComplete")).toString());
        assertEquals("[Addon 1.0, Extras 1.0, Extras 1.1]", names(get(manager("2.0.1"), "fListComplete")).toString());
        assertEquals("[Addon 1.0, Extras 1.1]", names(get(manager("2.0"), "fListInstall")).toString());
    }

    @Test
    public void tickingASetTicksItsPrerequisitesAndRemovingOneItsDependants() throws Exception {
        PluginManager pm = manager("2.0");
        List<FeatureInstallEntry> install = get(pm, "fListInstall");
        JTable table = get(pm, "updateTable");
        assertEquals("Addon", install.get(0).getName());
        // Ticking row 0 (Addon) must also mark row 1 (Extras) for installing.
        SwingUtilities.invokeAndWait(() -> table.getModel().setValueAt(true, 0, 0));
        assertEquals(AbstractInstallEntry.Action.Install, install.get(1).getAction());

        PluginManager installed = manager("2.0", "Extras:1.1", "Addon:1.0");
        List<FeatureInstallEntry> remove = get(installed, "fListRemove");
        JTable removeTable = get(installed, "removeTable");
        assertEquals("[Addon 1.0, Extras 1.1]", names(remove).toString());
        // Ticking row 1 (Extras 1.1) for removal must also mark row 0 (Addon) for removal.
        SwingUtilities.invokeAndWait(() -> removeTable.getModel().setValueAt(true, 1, 0));
        assertEquals(AbstractInstallEntry.Action.Remove, remove.get(0).getAction());
    }

    @Test
    public void selectedUpdateRowShowsItsOwnDescription() throws Exception {
        PluginManager pm = manager("2.0");
        List<FeatureInstallEntry> install = get(pm, "fListInstall");
        List<FeatureInstallEntry> complete = get(pm, "fListComplete");
        JTable table = get(pm, "updateTable");
        // The two descriptions differ, so the final check shows which list the text came from.
        assertNotEquals(complete.get(1).getDescription(), install.get(1).getDescription());
        SwingUtilities.invokeAndWait(() -> {
            // A selection that outlives the table's refresh, as the row a user keeps selected.
            table.setSelectionModel(new javax.swing.DefaultListSelectionModel() {
                @Override
                public void clearSelection() {
                }
            });
            table.setRowSelectionInterval(1, 1);
            pm.fireDataChanged();
        });
        assertEquals("Extras 1.1 plug-in", ((JTextArea) get(pm, "descTextArea")).getText());
    }

    @Test
    public void groupKeepsOnlyItsHighestPriority() {
        List<FeatureSet> sets = new ArrayList<>();
        for (String[] s : new String[][] {{"Low", "g", "1"}, {"High", "g", "2"}, {"Other", "h", "0"}}) {
            FeatureSet f = new FeatureSet();
            f.setName(s[0]);
            f.setGroup(s[1]);
            f.setPriority(Integer.parseInt(s[2]));
            sets.add(f);
        }
        List<File> files = new ArrayList<>(Arrays.asList(new File("low"), new File("high"), new File("other")));
        // Group g keeps High (priority 2) and drops Low (priority 1) along with its file, at the
        // same index. Other, in group h, is kept.
        InstallConnection.removeGroupDuplicates(sets, files);
        assertEquals("High", sets.get(0).getName());
        assertEquals(Arrays.asList(new File("high"), new File("other")), files);
        assertTrue(sets.size() == 2 && sets.get(1).getName().equals("Other"));
    }
}
