// Stand-in for Microsoft's browser JVM security API (com.ms.security.PolicyEngine). The project
// calls it only when running inside that vendor's JVM; elsewhere the JVM's own security manager
// decides, so this stand-in asserts nothing.
package com.ms.security;

public class PolicyEngine {
    public static void assertPermission(PermissionID permission) {
    }
}
