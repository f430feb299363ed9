/*
 * Defines compile-time constants: three version-type codes, version and release strings for two
 * editions, and an evaluation flag. Callers get these values inlined, so changing one requires
 * recompiling the code that uses it.
 */
package welmefen.constants;

public interface InfoConstants {
    // version type
    public static final int LATEST = 0;
    public static final int WEBEQ = 1;
    public static final int MATHFLOW = 2;
    
    // version and release
    public static final String WEBEQ_VERSION = "3.5";
    public static final String WEBEQ_RELEASE = "";
    public static final String MATHFLOW_VERSION = "1.0";
    public static final String MATHFLOW_RELEASE = "b8";
    
    // evaluation flag
    public static final boolean EVALUATION_FLAG = true;
}
