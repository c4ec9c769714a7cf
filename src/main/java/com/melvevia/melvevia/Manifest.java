package com.melvevia.melvevia;

// Compile-time reference to the com.melvevia.melvevia.permission.C2D_MESSAGE permission name.
public final class Manifest {
    /**
     * Mirrors the generated Manifest.permission layout so the permission name resolves as a
     * constant.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melvevia.melvevia.permission.C2D_MESSAGE";
    }
}
