/*
 * Holds the product name, version and release as static strings that callers set one by one or
 * through a preset. getProductAndVersion joins the three strings for display.
 */
package welmefen.util;

import welmefen.constants.InfoConstants;

public class VersionInfo implements InfoConstants {
    private static String productName = "";
    private static String productVersion = "";
    private static String releaseVersion = "";
    
    public static String getProduct() {
        return productName;
    }
    
    public static void setProduct(String name) {
        productName = name;
    }
    
    public static String getVersion() {
        return productVersion;
    }
    
    public static void setVersion(String version) {
        productVersion = version;
    }
    
    public static String getRelease() {
        return releaseVersion;
    }
    
    public static void setRelease(String release) {
        releaseVersion = release;
    }

    /**
     * The release is appended with no separator, so the MathFlow preset gives "MathFlow 1.0b8" and
     * the WebEQ preset gives "WebEQ 3.5".
     */
    public static String getProductAndVersion() {
        return 
            getProduct()+" "+
            getVersion()+getRelease();
    }
    
    /**
     * Sets fixed strings whatever the argument.
     */
    public static void setMFVersionInfo(int version) {
        setProduct("MathFlow");
        setVersion("1.0");
        setRelease("b8");
    }
    
    public static void setWebEQVersionInfo(int version) {
        setProduct("WebEQ");
        setVersion("3.5");
        setRelease("");
    }
    
    public static boolean getEvaluationFlag() {
        return true;
    }
}
