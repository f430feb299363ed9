/*
 * Keeps application-wide settings in static fields: system paths read once when the class loads, a
 * preferences directory, and licensing values with plain setters and getters. setPrefDirFromURL
 * turns a file URL into a local path, creates the directory if it is missing, and only then stores
 * it through setPrefDir. setPrefDir always ends the stored path with the file separator. All state
 * is static and shared by every caller in the JVM.
 */
package welmefen.util;

import java.awt.Color;
import java.io.File;

/**
* ApplicationInfo stores several variables that describe the applet environment
* Location to which to write multiuser preferences changes; registration information
*/
public class ApplicationInfo
{
  public static final   String    FILE_SEPARATOR = System.getProperty("file.separator");
  public static final   String    PATH_SEPARATOR = System.getProperty("path.separator");
  public static         String    USER_NAME  = "";
  public static         String    JAVA_HOME  = "";
  public static         String    USER_HOME  = "";
  
  private static        String    prefDir       = "";
  private static        String    licenseeName  = "";
  private static        String    licenseeOrg   = "";
  private static        String    regKey        = "";
  private static        boolean   evalEdition   = false;
  private static        String    expireDate    = "";


  /**
   * If reading the properties throws, the fields keep whatever values had been assigned to them
   * before the exception.
   */
  static
  { // system properties may be unreadable under a security manager
    try {
            USER_NAME  = System.getProperty("user.name", "");
            // normalizePath turns a null property into "" and otherwise returns a path ending with
            // the separator.
            JAVA_HOME  = normalizePath(System.getProperty("java.home"));
            USER_HOME  = normalizePath(System.getProperty("user.home"));
        }
    catch (Exception securityException) {
        }
  }


  public static void setPrefDirFromURL(String url)
  { 
    String temp = null;
  
    int index = url.toLowerCase().indexOf("file://");
    if (index > -1)
    {
      temp = url.substring(index + 7);
      if (temp.charAt(0) == '/' && !FILE_SEPARATOR.equals("/"))
      {
        temp = temp.substring(1);
      }
    }
    else
    {
      // This branch handles the form without slashes after the colon, e.g. "file:/tmp/x" gives
      // "/tmp/x"; a URL with no "file:" leaves temp null and prefDir unchanged.
      index = url.toLowerCase().indexOf("file:");
      if (index > -1)
      {
        temp = url.substring(index + 5);
      }
    }
    
    boolean verified = false;
    if (temp != null)
    {
      // URL slashes are converted to the platform's separator character before the File is built.
      temp = temp.replace('/', FILE_SEPARATOR.charAt(0));
      File tempFile = new File(temp);
      if (tempFile != null && !tempFile.exists())
      {
        // mkdirs also creates any missing parent directories; on failure an ErrorHandler window
        // reports the path and prefDir is left as it was.
        if (!tempFile.mkdirs())
        {
          ErrorHandler eh = new ErrorHandler(Color.lightGray);
          eh.print("Can't create directory: " + tempFile.getAbsolutePath());
          eh.show();
        }
        else
        {
          verified = true;
        }
      }
      else
      {
        verified = true;
      }
    }
    
    // Stores the path only if it already existed or was just created.
    if (verified) setPrefDir(temp);
  }

  /**
   * Stores the preferences directory, ending it with a file separator.
   */
  public static void setPrefDir(String path)
  { 
    // Example: "/home/u/prefs" becomes "/home/u/prefs/"; a path already ending in the separator is
    // stored unchanged.
    if (!path.endsWith(FILE_SEPARATOR))
    {
      path += FILE_SEPARATOR;
    }
    prefDir = path; 
  }
  
  /**
   * Returns the preferences directory
   */
  public static String getPrefDir() { return prefDir; }

  private static String normalizePath(String path)
  {
    String goodpath = path;
    if (goodpath == null || goodpath.equals(""))
    {
      // A null or empty property yields "".
      path = "";
    }
    else
    {
      // collapse the first doubled FILE_SEPARATOR in the path into a single one
      int index = path.indexOf(FILE_SEPARATOR + FILE_SEPARATOR);
      // Only the first doubled separator is collapsed: "/usr//lib" gives "/usr/lib/", while
      // "a///b" gives "a//b/".
      if (index > -1)
      {
        goodpath = path.substring(0, index) + path.substring(index + 1);
        path = goodpath;
      }
      
      if (!path.endsWith(FILE_SEPARATOR)) path += FILE_SEPARATOR;
    }
    return path;
  }

  /**
   * The licensing values are stored as given, with no checks, and shared by everyone who reads
   * them.
   */
  public static void    setLicenseeName     (String s)  { licenseeName = s; }
  public static String  getLicenseeName     ()          { return licenseeName; }

  public static void    setLicenseeOrg      (String s)  { licenseeOrg = s; }
  public static String  getLicenseeOrg      ()          { return licenseeOrg; }

  public static void    setRegistrationKey  (String s)  { regKey = s; }
  public static String  getRegistrationKey  ()          { return regKey; }

  public static void    setEvalEdition      (boolean b) { evalEdition = b; }
  public static boolean isEvalEdition       ()          { return evalEdition; }
                                                          
  public static void    setExpirationDate   (String s)  { expireDate = s; }
  public static String  getExpirationDate   ()          { return expireDate; }


}
