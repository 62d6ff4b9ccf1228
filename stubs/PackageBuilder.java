/*
 * STAND-IN for the separate package-builder program, which is not part of this code.
 * It writes PIB packages with the installer's own pib classes, from a properties description
 * and a folder of payload files:
 *   java -cp target/lanlaza-installer-1.0.jar stubs/PackageBuilder.java <description> <payload dir> <out dir>
 * Description keys (lists are comma separated):
 *   APP, VERSION                      application package <APP>_<VERSION>
 *   SET, VERSION, APP, MIN_APP_VERSION, MAX_APP_VERSION, GROUP, PRIORITY, DEPENDS
 *                                     feature-set package <SET>_<VERSION>.fts instead
 *   USE_FEATURE_SET, LOCATION_FILE, INSTALL_DIR_MESSAGE (adds the TargetDirectory "installation"),
 *   PRE_INSTALL_CLASS, POST_INSTALL_CLASS (a class file in the payload, named without .class)
 *   FEATURES                          feature names; per feature f:
 *   f.description, f.required, f.files (payload paths, each with :text or :zip if wanted),
 *   f.launchers, f.notices (payload text files, each :pre or :post), f.actions (payload jars,
 *   each :required if wanted)
 *   launcher.<l>.mainClass, .classpath, .destination, .menu (true/false), .menuGroup
 */
import com.lanlaza.install.pib.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.CRC32;

public class PackageBuilder {
    private final Properties desc = new Properties();
    private final File payload;
    private final List<FileDescription> stored = new ArrayList<>();

    PackageBuilder(File description, File payload) throws IOException {
        try (InputStream in = new FileInputStream(description)) {
            desc.load(in);
        }
        this.payload = payload;
    }

    public static void main(String[] args) throws Exception {
        File out = new PackageBuilder(new File(args[0]), new File(args[1])).build(new File(args[2]));
        System.out.println("wrote " + out);
    }

    private String get(String key, String dflt) {
        return desc.getProperty(key, dflt).trim();
    }

    private String[] list(String key) {
        String v = get(key, "");
        return v.isEmpty() ? new String[0] : v.split("\\s*,\\s*");
    }

    /** A payload file, given an id and its size and crc from the raw content. */
    private FileDescription file(String spec) throws IOException {
        String[] parts = spec.split(":");
        File src = new File(payload, parts[0]);
        byte[] content = Files.readAllBytes(src.toPath());
        CRC32 crc = new CRC32();
        crc.update(content);
        FileDescription fd = new FileDescription();
        String path = parts[0];
        int slash = path.lastIndexOf('/');
        fd.setName(path.substring(slash + 1));
        fd.setDestLocation(slash < 0 ? "" : path.substring(0, slash));
        fd.setSrcLocation(src.getPath());
        fd.setBinary(!(parts.length > 1 && parts[1].equals("text")));
        fd.setZipExtract(parts.length > 1 && parts[1].equals("zip"));
        fd.setFileSize(content.length);
        fd.setCrc32((int) crc.getValue());
        fd.setFileID(stored.size() + 1);
        stored.add(fd);
        return fd;
    }

    private FeatureDefinition[] features() throws IOException {
        List<FeatureDefinition> features = new ArrayList<>();
        for (String name : list("FEATURES")) {
            FeatureDefinition f = new FeatureDefinition();
            f.setName(name);
            f.setDescription(get(name + ".description", name));
            f.setRequired(Boolean.parseBoolean(get(name + ".required", "false")));
            FileGroup group = new FileGroup();
            group.setName(name);
            List<FileDescription> files = new ArrayList<>();
            for (String spec : list(name + ".files")) {
                files.add(file(spec));
            }
            group.setFileList(files.toArray(new FileDescription[0]));
            f.setFiles(new FileGroup[] {group});
            List<Launcher> launchers = new ArrayList<>();
            for (String l : list(name + ".launchers")) {
                Launcher launcher = new Launcher();
                launcher.setId(launchers.size() + 1);
                launcher.setName(l);
                launcher.setMainClass(get("launcher." + l + ".mainClass", "Main"));
                launcher.setClasspath(get("launcher." + l + ".classpath", ""));
                launcher.setDestination(get("launcher." + l + ".destination", "bin/"));
                launcher.setGenerateMenuEntry(Boolean.parseBoolean(get("launcher." + l + ".menu", "false")));
                launcher.setApplicationMenu(get("launcher." + l + ".menuGroup", get("APP", "")));
                launcher.setMenuGroup(get("launcher." + l + ".menuGroup", get("APP", "")));
                launchers.add(launcher);
            }
            f.setLaunchers(launchers.toArray(new Launcher[0]));
            List<Notification> notices = new ArrayList<>();
            for (String spec : list(name + ".notices")) {
                String[] parts = spec.split(":");
                Notification n = new Notification();
                n.setTitle(parts[0]);
                n.setFileDesc(file(parts[0] + ":text"));
                n.setPreInstall(!(parts.length > 1 && parts[1].equals("post")));
                n.setRequiresAccept(true);
                notices.add(n);
            }
            f.setNotifications(notices.toArray(new Notification[0]));
            List<CustomAction> actions = new ArrayList<>();
            for (String spec : list(name + ".actions")) {
                String[] parts = spec.split(":");
                CustomAction a = new CustomAction();
                a.setName(parts[0]);
                a.setJarFileName(parts[0]);
                a.setRequired(parts.length > 1 && parts[1].equals("required"));
                a.setJarFile(file(parts[0]));
                actions.add(a);
            }
            f.setCustomActions(actions.toArray(new CustomAction[0]));
            features.add(f);
        }
        return features.toArray(new FeatureDefinition[0]);
    }

    private FileDescription installClass(String key) throws IOException {
        String cls = get(key, "");
        return cls.isEmpty() ? new FileDescription() : file(cls + ".class");
    }

    File build(File outDir) throws IOException {
        outDir.mkdirs();
        String version = get("VERSION", "1.0");
        File out;
        InstallFile_file pib = new InstallFile_file();
        if (desc.containsKey("SET")) {
            FeatureSet set = new FeatureSet();
            set.setName(get("SET", ""));
            set.setVersion(version);
            set.setAppName(get("APP", ""));
            set.setMinAppVersion(get("MIN_APP_VERSION", ""));
            set.setMaxAppVersion(get("MAX_APP_VERSION", ""));
            set.setGroup(get("GROUP", ""));
            set.setPriority(Integer.parseInt(get("PRIORITY", "0")));
            set.setDescription(get("DESCRIPTION", set.getName()));
            Dependency deps = new Dependency();
            String[] names = list("DEPENDS");
            String[] types = new String[names.length];
            Arrays.fill(types, "PLUGIN");
            deps.setDepType(types);
            deps.setDepValue(names);
            set.setDependencies(deps);
            set.setFeatures(features());
            out = new File(outDir, set.getName() + "_" + version + ".fts");
            pib.OpenExportFile(out.getPath());
            set.writeBlock(pib);
        } else {
            Application app = new Application();
            app.setName(get("APP", ""));
            app.setVersion(version);
            app.setUpdateServer(get("UPDATE_SERVER", "localhost"));
            app.setUseFeatureSet(Boolean.parseBoolean(get("USE_FEATURE_SET", "false")));
            app.setLocationFile(get("LOCATION_FILE", ""));
            app.setPreInstallClassName(get("PRE_INSTALL_CLASS", ""));
            app.setPreInstallClassFile(installClass("PRE_INSTALL_CLASS"));
            app.setPostInstallClassName(get("POST_INSTALL_CLASS", ""));
            app.setPostInstallClassFile(installClass("POST_INSTALL_CLASS"));
            if (desc.containsKey("INSTALL_DIR_MESSAGE")) {
                TargetDirectory target = new TargetDirectory();
                target.setName("installation");
                target.setCreate(true);
                target.setTitleText("Installation Directory");
                target.setMessageText(get("INSTALL_DIR_MESSAGE", ""));
                app.setTargetDirectories(new TargetDirectory[] {target});
            }
            app.setFeatures(features());
            out = new File(outDir, app.getName() + "_" + version);
            pib.OpenExportFile(out.getPath());
            app.writeBlock(pib);
        }
        for (FileDescription fd : stored) {
            FileIDBlock id = new FileIDBlock();
            id.setFileID(fd.getFileID());
            id.writeBlock(pib);
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(fd.getSrcLocation()))) {
                new FileBlock().writeBlock(pib, true, fd.getName(), in);
            }
        }
        pib.Close(true);
        return out;
    }
}
