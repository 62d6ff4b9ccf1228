/*
 * Integration tests that run the built jar with java -jar: one checks how bad options and a
 * nonexistent --java path end the process, the other checks every class file against the Java
 * version named in the manifest.
 */
package com.lanlaza.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Test;

/** Job 1: the built jar starts through VersionCheck into Installer and parses its options. */
public class StartIT {
    @Test
    public void badOptionPrintsUsageAndMissingJavaExitsMinusOne() throws Exception {
        Proc bad = Proc.jar("--nonsense");
        // A bad option prints usage on standard output and still exits 0.
        assertEquals(0, bad.exit);
        assertTrue(bad.out, bad.out.contains("Usage:") && bad.out.contains("--listVersions"));

        Proc missingJava = Proc.jar("--java", "/no/such/java");
        // An exit status is seen modulo 256, so an exit of -1 arrives as 255.
        assertEquals(255, missingJava.exit);
        assertTrue(missingJava.err.contains("does not exist"));
    }

    /** VersionCheck can only compare the running Java with Min-JVM-Version if that Java loads the jar's classes. */
    @Test
    public void everyClassLoadsOnTheManifestsMinimumJava() throws Exception {
        try (JarFile jar = new JarFile(Proc.JAR)) {
            // A class file's major version is the Java release plus 44, for example
            // Min-JVM-Version 8 gives 52; the manifest value must be a plain integer for parseInt.
            int maxMajor = 44 + Integer.parseInt(jar.getManifest().getMainAttributes().getValue("Min-JVM-Version"));
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                JarEntry entry = e.nextElement();
                // Multi-release entries under META-INF/versions are skipped, since only newer Java
                // releases load them.
                if (entry.getName().endsWith(".class") && !entry.getName().startsWith("META-INF/versions/")) {
                    try (DataInputStream in = new DataInputStream(jar.getInputStream(entry))) {
                        // Skips the 4-byte magic number and the 2-byte minor version, leaving the
                        // major version to read.
                        in.skipBytes(6);
                        assertTrue(entry.getName(), in.readUnsignedShort() <= maxMajor);
                    }
                }
            }
        }
    }
}
