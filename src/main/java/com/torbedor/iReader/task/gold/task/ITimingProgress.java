package com.torbedor.iReader.task.gold.task;

public interface ITimingProgress {
}
