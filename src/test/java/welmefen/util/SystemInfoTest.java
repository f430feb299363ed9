/*
 * Checks how SystemInfo cuts version strings. getMajorMinorVersion keeps up to two dot-separated
 * parts, getMajorVersion keeps only the first, and the running Java's numeric version must be at
 * least 1.4.
 */
package welmefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemInfoTest {
    @Test
    public void versionsAreCutToTheirMajorAndMinorParts() {
        assertEquals("1.4", SystemInfo.getMajorMinorVersion("1.4.2_05"));
        assertEquals("17.0", SystemInfo.getMajorMinorVersion("17.0.2"));
        // A version with only one part comes back whole.
        assertEquals("21", SystemInfo.getMajorMinorVersion("21"));
        assertEquals("10", SystemInfo.getMajorVersion("10.4.11"));
        assertTrue(SystemInfo.JAVA_NUMERICAL_VERSION >= 1.4);
    }
}
