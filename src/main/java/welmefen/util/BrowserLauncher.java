/*
 * Opens a URL through the desktop browse action where the platform supports it, otherwise by
 * running xdg-open, and reports every failure to the caller as an IOException.
 */
package welmefen.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/** Opens a URL in the system's web browser. */
public class BrowserLauncher {
    public static void openURL(String url) throws IOException {
        try {
            if (Desktop.isDesktopSupported() &&
                Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
            Runtime.getRuntime().exec(new String[] {"xdg-open", url});
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }
}
