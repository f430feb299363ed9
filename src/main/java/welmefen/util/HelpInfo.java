package welmefen.util;

import java.io.File;
import java.util.Hashtable;

public class HelpInfo {
    private static String helpURL = "";
    private static String pathFromInstallDir = "";
    private static String promptForInstallDir = 
        "installation";
    private static Hashtable topicMap = null;
    
    public static void setHelpURL(String url) {
        // The trailing slash lets getAbsoluteTopicURL join a relative topic path by plain
        // concatenation.
        helpURL = convertToURL(url);
        if (!helpURL.endsWith("/"))
            helpURL+="/";
    }
    
    public static String getHelpURL() {
        return helpURL;
    }
    
    public static void setInstallDirOffset(String relativeURL) {
        pathFromInstallDir = relativeURL;
    }
    
    public static String getInstallDirOffset() {
        return pathFromInstallDir;
    }
    
    public static void setInstallDirPrompt(String prompt) {
        promptForInstallDir = prompt;
    }
    
    public static String getInstallDirPrompt() {
        return promptForInstallDir;
    }
    
    public static void setHelpURLFromInstallDir(String installDir) {
        // A separator is added only if missing, so the offset is joined as a child of the
        // directory.
        if (!installDir.endsWith(ApplicationInfo.FILE_SEPARATOR))
            installDir += ApplicationInfo.FILE_SEPARATOR;
        installDir += pathFromInstallDir;
        // Verify that the full path exists 
        // before setting the actual URL
        File f = new File(installDir);
        // If the path does not exist, the stored help URL keeps its previous value.
        if (f!=null  && f.exists()) {
            installDir = installDir.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');
            if (!installDir.startsWith("/"))
                installDir="/"+installDir;
            setHelpURL("file://" + installDir);
        }
    }
    
    // topicMap is a table of context ID string keys and
    // help topic file paths relative to the pathFromInstallDir
    // e.g. <contextID>=<installDir>/<pathFromInstallDir>/relative/path/to/topic.html
    // <contextID>=relative/path/to/topic.html
    public static String getRelativeTopicURL(String key) {
        // A missing table and an unknown key both lead to "".
        String ref = "";
        if (topicMap!=null)
            ref = (String)topicMap.get(key);
        if (ref==null)
            return "";
        ref = ref.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');
        return ref;
    }
    
    public static String getAbsoluteTopicURL(String key) {
        return helpURL+getRelativeTopicURL(key);
    }
    
    public static void setTopicMap(java.util.Hashtable map) {
        topicMap = map;
    }
    
    public static String convertURL(String url) {
        String file = "";
        if (url.toLowerCase().indexOf("file:///")>-1)
            file = url.substring(8);
        else if (url.toLowerCase().indexOf("file:")>-1)
            file = url.substring(5);
        // handle URL encoded spaces
        int index = file.indexOf("%20");
        while (index > -1) {
            file = file.substring(0,index)+" "+file.substring(index+3);
            // The search resumes at the replaced position because the single space is shorter than
            // the three characters it replaced.
            index = file.indexOf("%20",index);
        }
        // add quotes around file path
        file = "\""+file.replace('/',(char)92)+"\"";
        return file;
    }
    
    public static String convertToURL(String filepath) {
        String url = "";
        if (!filepath.toLowerCase().startsWith("file:"))
            if (filepath.startsWith("/"))
                url = "file:///"
                    +filepath.substring(1);
            else
                url = "file:///"+filepath;
        else if (!filepath.toLowerCase().startsWith("file:///"))
            if (filepath.toLowerCase().startsWith("file:/"))
                url = "file:///"+filepath.substring(6);
            else
                url = "file:///"+filepath.substring(5);
        else
            url = filepath;
        // handle spaces in pathnames
        int index = url.indexOf(" ");
        while (index > -1) {
            url = url.substring(0,index)+"%20"
                +url.substring(index+1);
            // The search resumes at the inserted '%', which is not a space, so the loop moves on
            // to later spaces.
            index = url.indexOf(" ",index);
        }
        // on Macintosh, convert ":" directory separators into "/"
        // on Windows, convert "\" separators into "/"
        url = url.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0),'/');
        return url;
    }
}
