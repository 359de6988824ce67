package com.evvotix.konka;

public final class Manifest {
    /**
     * The permission string ends with this app's package name, com.evvotix.konka.
     */
    public static final class permission {
        public static final String konka = "getui.permission.GetuiService.com.evvotix.konka";
    }
}
