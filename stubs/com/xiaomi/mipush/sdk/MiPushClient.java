package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK, which is not available here. Results go to the app's
 * PushMessageReceiver as a broadcast: on Xiaomi/Redmi devices register hands back a local token,
 * elsewhere it fails; setAlias succeeds locally. Aliases are kept in memory only.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RESULT_CODE = "resultCode";
    static final String EXTRA_ARGUMENT = "argument";

    private static final List<String> sAliases = new ArrayList<>();

    public static void registerPush(Context context, String appId, String appKey) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        boolean supported = maker.contains("xiaomi") || maker.contains("redmi");
        send(context, COMMAND_REGISTER, supported ? 0 : 70000001L, supported ? "local-" + UUID.randomUUID() : null);
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        if (!sAliases.contains(alias)) {
            sAliases.add(alias);
        }
        send(context, COMMAND_SET_ALIAS, 0, alias);
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        sAliases.remove(alias);
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(sAliases);
    }

    public static void enablePush(Context context) {
    }

    public static void disablePush(Context context) {
    }

    private static void send(Context context, String command, long code, String argument) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_COMMAND, command);
        intent.putExtra(EXTRA_RESULT_CODE, code);
        intent.putExtra(EXTRA_ARGUMENT, argument);
        context.sendBroadcast(intent);
    }
}
