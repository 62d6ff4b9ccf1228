package com.lanlaza.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the built jar starts through VersionCheck into Installer and parses its options. */
public class StartIT {
    @Test
    public void badOptionPrintsUsageAndMissingJavaExitsMinusOne() throws Exception {
        Proc bad = Proc.jar("--nonsense");
        assertEquals(0, bad.exit);
        assertTrue(bad.out, bad.out.contains("Usage:") && bad.out.contains("--listVersions"));

        Proc missingJava = Proc.jar("--java", "/no/such/java");
        assertEquals(255, missingJava.exit);
        assertTrue(missingJava.err.contains("does not exist"));
    }
}
