/*
 * Bridges Xiaomi push callbacks into the app. Register and set-alias command results go to static
 * listeners that must be installed beforehand; a result that arrives while no listener is set is
 * dropped. Pass-through messages go to PushNotifier tagged "xiaomi".
 */
package com.torbedor.iReader.thirdplatform.push.service;

import android.content.Context;

import com.torbedor.iReader.thirdplatform.push.PushNotifier;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Xiaomi push receiver (declared in the manifest). It hands the register and set-alias results to
 * the listeners MiPushAgent installs: the result code and the first command argument (the regId or
 * the alias). A message's payload goes to PushNotifier.
 */
public class SubMIMessageReceiver extends PushMessageReceiver {

    public interface OnRegisterListener {
        void onRegister(long code, String regID);
    }

    public interface OnSetAliasListener {
        void onSetAlias(long code, String alias);
    }

    /**
     * The fields are volatile so that a receiver callback sees a listener set from another thread.
     */
    private static volatile OnRegisterListener sRegisterListener;
    private static volatile OnSetAliasListener sSetAliasListener;

    public static void setOnRegisterListener(OnRegisterListener listener) {
        sRegisterListener = listener;
    }

    public static void setOnSetAliasListener(OnSetAliasListener listener) {
        sSetAliasListener = listener;
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Reading the field once means the null check and the call use the same listener, even if
        // it is replaced in between.
        OnRegisterListener listener = sRegisterListener;
        // Only the register command is forwarded; any other command reaching this callback is
        // ignored.
        if (listener != null && MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
            listener.onRegister(message.getResultCode(), firstArgument(message));
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        OnSetAliasListener listener = sSetAliasListener;
        // Only set-alias results reach the alias listener; other command results are ignored.
        if (listener != null && MiPushClient.COMMAND_SET_ALIAS.equals(message.getCommand())) {
            listener.onSetAlias(message.getResultCode(), firstArgument(message));
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushNotifier.show(context, message.getContent(), "xiaomi");
    }

    private static String firstArgument(MiPushCommandMessage message) {
        List<String> args = message.getCommandArguments();
        // Returns null when the command carried no arguments, so listeners must accept a null
        // regId or alias.
        return args == null || args.isEmpty() ? null : args.get(0);
    }
}
