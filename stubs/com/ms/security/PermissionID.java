// Stand-in for Microsoft's browser JVM security API (com.ms.security.PermissionID). The project
// names these permissions only when running inside that vendor's JVM.
package com.ms.security;

public class PermissionID {
    public static final PermissionID UI = new PermissionID();
    public static final PermissionID SYSTEM = new PermissionID();
}
