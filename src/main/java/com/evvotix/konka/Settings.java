/*
 * Works out a Development or Production environment from the installed app's version code, so that
 * init can branch on it.
 */
package com.evvotix.konka;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Settings {
    public final static String PridazaKey;

    static {

        PridazaKey = "YOUR_PRIDAZA_KEY";
    }

    public enum Env {Development, Production}


    public static void init(Context context) throws PackageManager.NameNotFoundException {
        switch (getEnv(context)) {
            case Development:
                break;

            case Production:
                break;
        }
    }

    /**
     * Reads this package's versionCode and checks its last decimal digit: 201 gives "201", the
     * digit 1 and Development, while 200 or 2035 give Production. NameNotFoundException passes up
     * to the caller.
     */
    private static Env getEnv(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        int versionCode = pi.versionCode;

        String code = String.valueOf(versionCode);
        int last_digit = Integer.parseInt(code.substring(code.length() - 1));
        return (last_digit == 1) ? Env.Development : Env.Production;
    }
}
