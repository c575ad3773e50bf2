/*
 * Holds the data for one gold task: its id, group, optional parent, reward, type, and the target
 * and current progress that the timers read and write.
 */
package app.gold.timing;

/**
 * 金币任务对象
 */
public class GoldTask {
    /**
     * Shared counter for create(). Each call takes the next value, so type "read" gives
     * "read1000", then "read1001".
     */
    public static int nextId = 1000;
    /**
     * 保存的共同id
     */
    public String     groupId;
    /**
     * id
     */
    public String     taskId;
    /**
     * 父任务
     */
    public GoldTask   parent;
    /**
     * 本次完成的金币数量
     */
    public int        goldNum;
    /**
     * 本次任务完成进度
     */
    public int        totalProgress;
    /**
     * 任务类型
     */
    public String     type;

    /**
     * Holds elapsed milliseconds as written by the timers' updateProgress(). totalProgress holds
     * seconds, or minutes for the push timer.
     */
    public int        curProgress;

    public static GoldTask create(String type, int duration) {
        GoldTask task = new GoldTask();
        task.taskId = type + (nextId++);
        task.type = type;
        // Math.random() is in [0, 1), so the value before truncation lies in [1, 10) and the
        // reward is 1 to 9.
        task.setGoldNum((int) (1 + Math.random() * 9));
        task.totalProgress = duration;
        return task;
    }

    public int getCurProgress() {
        return curProgress;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTaskId() {
        return taskId;
    }

    public GoldTask getParent() {
        return parent;
    }

    public int getTotalProgress() {
        return totalProgress;
    }

    public String getType() {
        return type;
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = curProgress;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setParent(GoldTask parent) {
        this.parent = parent;
    }

    public void setTotalProgress(int duration) {
        this.totalProgress = duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "GoldTask{" + ", mId='" + taskId + '\'' + ", mGroupId='" + groupId + '\'' + ", mGoldNum=" + goldNum + ", mTotalProgress=" + totalProgress + ", mType='" + type + '\'' + ", mCurProgress=" + curProgress + '}';
    }
}
