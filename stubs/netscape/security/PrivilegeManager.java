// Stand-in for Netscape's browser JVM security API (netscape.security.PrivilegeManager). The
// project calls it only when running inside that vendor's JVM; elsewhere the JVM's own security
// manager decides, so this stand-in grants nothing and refuses nothing.
package netscape.security;

public class PrivilegeManager {
    public static void enablePrivilege(String privilege) {
    }
}
