package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Getui push service's client. No push server is reached: aliases are kept for
 * this process; the client id is derived from the app and the device.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private final Set<String> aliases = new HashSet<>();

    public static PushManager getInstance() {
        return instance;
    }

    /** False for an empty alias, as the service refuses it. */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (alias == null || alias.isEmpty())
            return false;
        aliases.add(alias);
        return true;
    }

    /** False when the alias was not bound. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return aliases.remove(alias);
    }

    /** 0 on success; 20001 when a tag has no name. */
    public int setTag(Context context, Tag[] tagList) {
        for (Tag tag : tagList) {
            if (tag.getName() == null || tag.getName().trim().isEmpty())
                return 20001;
        }
        return 0;
    }

    public String getClientid(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + ":" + device;
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }
}
