package com.torbedor.iReader.read.task;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's 30-day reading task (new users) or return task (users coming back), as the server
 * sends it: the reward, whether it was claimed, and how the chapter-end entry is offered.
 */
public class ThirtyTaskData implements Parcelable {
    public static final int TYPE_THIRTY_DAY = 1;
    public static final int TYPE_RETURN = 2;

    public int taskType;
    /** 1 once the reward was claimed. */
    public int status;
    /** Reward of the first day and of the whole month. */
    public float amount;
    public float monthAmount;
    /** Minutes to read on a day before the chapter-end entry shows. */
    public int chapterEndDayReadTime;
    /** Times a day the chapter-end entry may show. */
    public int chapterEndShowLimit;
    /** Days the task has been shown, and the most it may be. */
    public int showDays;
    public int maxShowDays;
    /** The book being read when the task was offered. */
    public String eventBookId;

    public ThirtyTaskData() {
    }

    protected ThirtyTaskData(Parcel in) {
        taskType = in.readInt();
        status = in.readInt();
        amount = in.readFloat();
        monthAmount = in.readFloat();
        chapterEndDayReadTime = in.readInt();
        chapterEndShowLimit = in.readInt();
        showDays = in.readInt();
        maxShowDays = in.readInt();
        eventBookId = in.readString();
    }

    public boolean isThirtyTask() {
        return taskType == TYPE_THIRTY_DAY;
    }

    /** The 30-day task is the new users' one. */
    public boolean isNewUser() {
        return isThirtyTask();
    }

    public boolean isFinished() {
        return status == 1;
    }

    /** The reward is still to be claimed. */
    public boolean hasTask() {
        return !isFinished();
    }

    public boolean isOverMaxShowDays() {
        return maxShowDays > 0 && showDays > maxShowDays;
    }

    /** Neither a 30-day nor a return task. */
    public boolean isInvalid() {
        return taskType != TYPE_THIRTY_DAY && taskType != TYPE_RETURN;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskType);
        dest.writeInt(status);
        dest.writeFloat(amount);
        dest.writeFloat(monthAmount);
        dest.writeInt(chapterEndDayReadTime);
        dest.writeInt(chapterEndShowLimit);
        dest.writeInt(showDays);
        dest.writeInt(maxShowDays);
        dest.writeString(eventBookId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirtyTaskData> CREATOR = new Creator<ThirtyTaskData>() {
        @Override
        public ThirtyTaskData createFromParcel(Parcel in) {
            return new ThirtyTaskData(in);
        }

        @Override
        public ThirtyTaskData[] newArray(int size) {
            return new ThirtyTaskData[size];
        }
    };

    @Override
    public String toString() {
        return "ThirtyTaskData{taskType=" + taskType + ", status=" + status + ", amount=" + amount
                + ", monthAmount=" + monthAmount + ", chapterEndDayReadTime=" + chapterEndDayReadTime
                + ", chapterEndShowLimit=" + chapterEndShowLimit + ", showDays=" + showDays
                + ", maxShowDays=" + maxShowDays + ", eventBookId=" + eventBookId + "}";
    }
}
