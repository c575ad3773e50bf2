package com.torbedor.iReader.read.task;

import java.util.Set;

/** What a task load hands to the read page. */
public interface ReadTaskCallback {
    void updateBookReadTotalTime(long length);

    void updateGoldNum(int goldNum);

    void updateRiskBookIds(Set<String> ids);

    void updateFloatConfig(ReadTaskFloatConfig config);

    void updateHalfWelfareUrl(String url);

    void showTaskPopup(ReadGoldTask readGoldTask);

    void updateNewUserGoldDialogConfig(NewUserGoldDialogConfig config);

    void showNewUserPopup(ConfigItem item);

    void updateTotalCoin(int totalCoin);
}
