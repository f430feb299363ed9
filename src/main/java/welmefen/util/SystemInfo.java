/*
 * Reads OS and Java system properties once, in the static initializer, into public static fields,
 * together with major and major.minor strings and numeric forms. Each numeric field stays 0 when
 * its parse fails, and main prints every value.
 */
package welmefen.util;

public class SystemInfo {
    public static String OS_NAME = "";
    public static String OS_VERSION = "";
    public static String OS_MAJOR_VERSION = "";
    public static int OS_MAJOR_NUMERICAL_VERSION = 0;
    public static double OS_NUMERICAL_VERSION = 0;
    public static String JAVA_VENDOR = "";
    public static String JAVA_VERSION = "";
    public static String JAVA_USUAL_VERSION = "";
    public static double JAVA_NUMERICAL_VERSION = 0;
    
    static {
        // The name and vendor are lower-cased, so callers compare against lower-case text.
        OS_NAME = System.getProperty("os.name").toLowerCase();
        OS_VERSION = System.getProperty("os.version");
        JAVA_VENDOR = System.getProperty("java.vendor").toLowerCase();
        JAVA_VERSION = System.getProperty("java.version");
        
        OS_MAJOR_VERSION = getMajorVersion(OS_VERSION);
        JAVA_USUAL_VERSION = getMajorMinorVersion(JAVA_VERSION);

        // Each parse has its own try, so a failure skips no other. os.version "10.4.11" is no
        // double, which leaves OS_NUMERICAL_VERSION at 0 while "10" still parses.
        try {
            JAVA_NUMERICAL_VERSION = Double.valueOf(
                JAVA_USUAL_VERSION).doubleValue();
        } catch(java.lang.NumberFormatException nfe) {}
        try {
            OS_NUMERICAL_VERSION = Double.valueOf(
                OS_VERSION).doubleValue();
        } catch(java.lang.NumberFormatException nfe) {}
        try {
            OS_MAJOR_NUMERICAL_VERSION =
                Integer.parseInt(
                OS_MAJOR_VERSION);
        } catch(java.lang.NumberFormatException nfe) {}
    }
    
    /**
     * For example, "10.4.11" gives "10", and a version with no dot is returned whole.
     */
    public static String getMajorVersion(String version) {
        int idx = version.indexOf(".");
        if (idx <0)
            idx = version.length();
        return version.substring(0,idx);
    }

    /**
     * The string is cut at the second dot. For example, "1.4.2_05" gives "1.4" and "11.0.2" gives
     * "11.0". "17" has no dot, so it is returned whole, and "1." gives "1".
     */
    public static String getMajorMinorVersion(String version) {
        int idx = version.indexOf(".");
        if (idx!=(version.length()-1))
            idx = version.indexOf(".",idx+1);
        if (idx <0)
            idx = version.length();
        return version.substring(0,idx);
    }
    
    public static void main(String[] arg) {
        System.out.println(OS_NAME);
        System.out.println(OS_VERSION);
        System.out.println(OS_NUMERICAL_VERSION);
        System.out.println(OS_MAJOR_VERSION);
        System.out.println(OS_MAJOR_NUMERICAL_VERSION);
        System.out.println(JAVA_VENDOR);
        System.out.println(JAVA_VERSION);
        System.out.println(JAVA_USUAL_VERSION);
        System.out.println(JAVA_NUMERICAL_VERSION);
        System.out.println(JAVA_NUMERICAL_VERSION<1.4);
        System.out.println(JAVA_NUMERICAL_VERSION<=1.4);
    }
}
