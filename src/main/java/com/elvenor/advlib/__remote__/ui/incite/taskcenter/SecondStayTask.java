/*
 * Plain holder for one stay task's progress: remaining play time, completion flag, last start
 * time, its bundle, a coin amount and an app name.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import com.elvenor.advlib.core.ICliBundle;

class SecondStayTask {
    /**
     * Starts at 30 * 1000 = 30000 and changes only through setLeftPlayTime.
     */
    private long leftPlayTime;
    private boolean isTaskComplete;
    private long lastStartupTime;
    private ICliBundle iCliBundle;
    private int coin;//金币
    private String appName;

    /**
     * Besides the fields set here, lastStartupTime and coin start at 0 and iCliBundle starts as
     * null.
     */
    public SecondStayTask() {
        this.leftPlayTime = 30 * 1000;
        this.isTaskComplete = false;
        this.appName = "";
    }

    public long getLeftPlayTime() {
        return leftPlayTime;
    }

    public void setLeftPlayTime(long leftPlayTime) {
        this.leftPlayTime = leftPlayTime;
    }

    public boolean isTaskComplete() {
        return isTaskComplete;
    }

    public void setTaskComplete(boolean taskComplete) {
        isTaskComplete = taskComplete;
    }

    public long getLastStartupTime() {
        return lastStartupTime;
    }

    public void setLastStartupTime(long lastStartupTime) {
        this.lastStartupTime = lastStartupTime;
    }

    /**
     * Returns whatever was last set, and is null until setiCliBundle is called.
     */
    public ICliBundle getiCliBundle() {
        return iCliBundle;
    }

    public void setiCliBundle(ICliBundle iCliBundle) {
        this.iCliBundle = iCliBundle;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}
