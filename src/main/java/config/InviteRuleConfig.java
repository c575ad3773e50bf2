package config;

import java.util.ArrayList;
import java.util.List;

import app.support.InitConfig;

/** The invite rules of the server configuration (each rule a row of texts). */
public class InviteRuleConfig {

    /** The rules; empty (never null) before a configuration was loaded. */
    public static List<String[]> getRuleCfg() {
        List<String[]> rules = InitConfig.getInviteRules();
        if (rules == null) {
            InitConfig.loadCachedConfig();
            rules = InitConfig.getInviteRules();
        }
        return rules == null ? new ArrayList<String[]>() : rules;
    }
}
