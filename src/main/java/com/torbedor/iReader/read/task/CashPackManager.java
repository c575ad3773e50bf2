package com.torbedor.iReader.read.task;

import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

import org.json.JSONObject;

import gold.task.RedEnvelopeManager;

/**
 * The cash red envelopes of the read page. The task load's "cashPackInfo" ({detailFlag, detailMsg,
 * detailInterval, endFlag, endMsg, endInterval, url, showLimit}) builds the envelopes in
 * RedEnvelopeManager; showLimit caps how many times a day one envelope task may be shown.
 */
public class CashPackManager {
    private static final CashPackManager INSTANCE = new CashPackManager();

    /** Most shows of one envelope task; 0 for no cap beyond the task's own remaining count. */
    private int showLimit;

    public static CashPackManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        showLimit = 0;
        RedEnvelopeManager.getInstance().clearRedEnvelopes();
    }

    public void parseCashPackInfo(JSONObject cashPackInfo) {
        if (cashPackInfo == null) {
            return;
        }
        showLimit = cashPackInfo.optInt("showLimit");
        RedEnvelopeManager.getInstance().parseRedEnvelopes(cashPackInfo);
    }

    /** Times the task was shown: the server's total less what remains. */
    public static int getExposureCount(RedEnvelopesTask task) {
        if (task == null) {
            return 0;
        }
        return Math.max(task.getTotalCount() - task.getRemainCount(), 0);
    }

    /** The task has no shows left, or has been shown showLimit times. */
    public static boolean isExposureLimitReached(RedEnvelopesTask task) {
        if (task == null) {
            return false;
        }
        if (task.getTotalCount() > 0 && task.getRemainCount() <= 0) {
            return true;
        }
        int limit = INSTANCE.showLimit;
        return limit > 0 && getExposureCount(task) >= limit;
    }
}
