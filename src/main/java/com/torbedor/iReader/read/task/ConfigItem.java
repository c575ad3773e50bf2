package com.torbedor.iReader.read.task;

/**
 * One step of a reading gold task: read time minutes to reach, and the reward for it.
 */
public class ConfigItem {
    private int id;
    private int type;
    private int time;
    private int stepTime;
    private int coin;
    private int coin2Cash;
    private int prestigeNum;
    private int noAdTime;
    private float receiveMultiple;
    private int status;
    private boolean hasShow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStepTime() {
        return stepTime;
    }

    public void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getCoin2Cash() {
        return coin2Cash;
    }

    public void setCoin2Cash(int coin2Cash) {
        this.coin2Cash = coin2Cash;
    }

    public int getPrestigeNum() {
        return prestigeNum;
    }

    public void setPrestigeNum(int prestigeNum) {
        this.prestigeNum = prestigeNum;
    }

    public int getNoAdTime() {
        return noAdTime;
    }

    public void setNoAdTime(int noAdTime) {
        this.noAdTime = noAdTime;
    }

    public float getReceiveMultiple() {
        return receiveMultiple;
    }

    public void setReceiveMultiple(float receiveMultiple) {
        this.receiveMultiple = receiveMultiple;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isHasShow() {
        return hasShow;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }
}
