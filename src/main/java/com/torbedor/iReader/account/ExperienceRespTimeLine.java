package com.torbedor.iReader.account;

/** One hour of the reading-time curve: the hour and how much was read in it (as sent). */
public class ExperienceRespTimeLine {

    public String mTime;
    public String mReadCount;

    public ExperienceRespTimeLine() {
    }

    public ExperienceRespTimeLine(String time, String readCount) {
        mTime = time;
        mReadCount = readCount;
    }
}
