/*
 * Holds one reading-reward task as a plain bean with public fields and getter/setter pairs. It
 * carries the task's identity and text, its reward amounts, its counts, a list of dialog configs,
 * and several optional nested settings. The no-argument constructor starts with an empty config
 * list and stamps the creation time from Util.getServerTimeOrPhoneTime. Callers fill the rest
 * through the setters or the fields, and addConfigs appends configs one at a time.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;
public class ReadGoldTask {
    public int inCrId;                          // 任务唯一标志
    public String showName;                     // 任务标题名称
    public String content;                      // 任务内容
    public int type;                            // 任务类型
    public int status;                          // 任务状态
    public String key;                          // 任务关联事件关键key
    public int coin;                            // 阅读金币
    public int prestigeNum;                     // 阅读声望
    public long createTimeStamp;                // 任务创建时间
    public int count;                           // 任务总次数
    public int showNotClickNum;                 // 不可点击状态下，HUD界面要显示的次数
    public ReadGoldTaskExtension extension;     // 任务扩展参数
    public List<ConfigItem> configs;        // 弹窗配置列表(多种弹窗配置)
    public ReadGoldTaskStatus taskStatus;      //当前任务状态
    public int forceWaitTime;                   // seconds a reward dialog waits before closing
    public boolean showInsertPage;              // reading task: offer the insert page
    public int oneBookTime;                     // new-book task: minutes to read
    public int oneBookCoin;                     // new-book task: coins
    public CurrentBookTask currentBook;         // new-book task: the book and its progress
    public boolean onlyBook;                    // the task belongs to one book (type 44)
    public BeforeDawnConfig beforeDawn;         // before-dawn bonus, or null

    /**
     * Starting with an empty list lets addConfigs and callers of getConfigs work without a null
     * check on a freshly built task.
     */
    public ReadGoldTask() {
        configs = new ArrayList<>();
        createTimeStamp = Util.getServerTimeOrPhoneTime();
    }

    public int getInCrId() {
        return inCrId;
    }

    public void setInCrId(int inCrId) {
        this.inCrId = inCrId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getPrestigeNum() {
        return prestigeNum;
    }

    public void setPrestigeNum(int prestigeNum) {
        this.prestigeNum = prestigeNum;
    }

    /**
     * There is no setter, so the stamp keeps its construction-time value unless the public field
     * is assigned directly.
     */
    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getShowNotClickNum() {
        return showNotClickNum;
    }

    public void setShowNotClickNum(int showNotClickNum) {
        this.showNotClickNum = showNotClickNum;
    }

    public ReadGoldTaskExtension getExtension() {
        return extension;
    }

    public void setExtension(ReadGoldTaskExtension extension) {
        this.extension = extension;
    }

    public List<ConfigItem> getConfigs() {
        return configs;
    }

    /**
     * The list reference is stored as given, so null is accepted and later changes to the caller's
     * list show up here.
     */
    public void setConfigs(List<ConfigItem> configs) {
        this.configs = configs;
    }

    /**
     * If configs was set to null, a new list is created first. A null argument is ignored, so the
     * list never gains null entries through this method.
     */
    public void addConfigs(ConfigItem configs) {
        if (this.configs == null) {
            this.configs = new ArrayList<>();
        }

        if (null != configs) {
            this.configs.add(configs);
        }
    }

    public ReadGoldTaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(ReadGoldTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getForceWaitTime() {
        return forceWaitTime;
    }

    public void setForceWaitTime(int forceWaitTime) {
        this.forceWaitTime = forceWaitTime;
    }

    public boolean isShowInsertPage() {
        return showInsertPage;
    }

    public void setShowInsertPage(boolean showInsertPage) {
        this.showInsertPage = showInsertPage;
    }

    public int getOneBookTime() {
        return oneBookTime;
    }

    public void setOneBookTime(int oneBookTime) {
        this.oneBookTime = oneBookTime;
    }

    public int getOneBookCoin() {
        return oneBookCoin;
    }

    public void setOneBookCoin(int oneBookCoin) {
        this.oneBookCoin = oneBookCoin;
    }

    public CurrentBookTask getCurrentBook() {
        return currentBook;
    }

    public void setCurrentBook(CurrentBookTask currentBook) {
        this.currentBook = currentBook;
    }

    public boolean isOnlyBook() {
        return onlyBook;
    }

    public void setOnlyBook(boolean onlyBook) {
        this.onlyBook = onlyBook;
    }

    public BeforeDawnConfig getBeforeDawn() {
        return beforeDawn;
    }

    public void setBeforeDawn(BeforeDawnConfig beforeDawn) {
        this.beforeDawn = beforeDawn;
    }

    /**
     * Prints the fields from inCrId through taskStatus. configs, forceWaitTime and the fields
     * declared after it are not included.
     */
    @Override
    public String toString() {
        return "ReadGoldTask{" +
                "inCrId=" + inCrId +
                ", showName='" + showName + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", key='" + key + '\'' +
                ", coin=" + coin +
                ", prestigeNum=" + prestigeNum +
                ", createTimeStamp=" + createTimeStamp +
                ", count=" + count +
                ", showNotClickNum=" + showNotClickNum +
                ", extension=" + extension +
                ", taskStatus=" + taskStatus +
                '}';
    }
}
