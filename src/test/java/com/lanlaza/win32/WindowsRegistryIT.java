/*
 * Tests WindowsRegistry built with the path of a shell script in place of the registry helper. The
 * script reads a command and its argument lines from standard input and prints 100,000 x
 * characters, or writes a message to standard error and exits 1 when the value name is missing.
 */
package com.lanlaza.win32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanlaza.it.Stage;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Job 17's registry reads, with a shell script answering in place of the Windows registry helper. */
public class WindowsRegistryIT {
    @Test(timeout = 60_000)
    public void longValuesComeBackWholeAndHelperErrorsThrow() throws Exception {
        File helper = new File(Stage.temp("registry"), "helper.sh");
        // For RegistryGetValue the script reads two more lines (subkey, then name), so arg ends up
        // as the value name; for any other command arg is the first argument line.
        Files.write(helper.toPath(), ("#!/bin/sh\nread command\nread arg\n"
                + "if [ \"$command\" = RegistryGetValue ]; then read subkey; read arg; fi\n"
                + "if [ \"$arg\" = missing ]; then echo \"no value $arg\" >&2; exit 1; fi\n"
                + "head -c 100000 /dev/zero | tr '\\0' x\n").getBytes());
        helper.setExecutable(true);
        WindowsRegistry registry = new WindowsRegistry(helper.getPath());
        // A value this long checks that the whole helper output comes back, not only a first
        // chunk.
        char[] value = new char[100_000];
        Arrays.fill(value, 'x');

        assertEquals(new String(value), registry.RegistryGetValue(1, "Software\\Demo", "Path"));
        assertEquals(new String(value), registry.RegistryExpandEnvironmentStrings("%DEMO_PATH%"));
        try {
            // The value name missing makes the script exit 1, and its standard error text is
            // expected in the RegistryException message.
            registry.RegistryGetValue(1, "Software\\Demo", "missing");
            fail();
        } catch (RegistryException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no value missing"));
        }
    }
}
