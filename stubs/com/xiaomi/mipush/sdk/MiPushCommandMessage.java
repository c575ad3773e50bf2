package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Xiaomi push SDK's command result, which is not available here. */
public class MiPushCommandMessage {
    private final String command;
    private final long resultCode;
    private final List<String> commandArguments = new ArrayList<>();

    public MiPushCommandMessage(String command, long resultCode, String argument) {
        this.command = command;
        this.resultCode = resultCode;
        if (argument != null) {
            commandArguments.add(argument);
        }
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
