/*
 * Holds two timer durations in seconds, 60 and 55 unless the two-argument constructor or the
 * setters replace them; values are stored as given with no range check.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class NearBy implements Serializable {

    /**
     * Package-private, so classes in this package can read and write these fields directly.
     */
    int alarmTimerSec = 60;
    int scanningTimerSec = 55;

    public NearBy() {
    }

    public NearBy(int alarmTimerSec, int scanningTimerSec) {
        this.alarmTimerSec = alarmTimerSec;
        this.scanningTimerSec = scanningTimerSec;
    }

    public int getAlarmTimerSec() {
        return alarmTimerSec;
    }

    public int getScanningTimerSec() {
        return scanningTimerSec;
    }

    public void setAlarmTimerSec(int alarmTimerSec) {
        this.alarmTimerSec = alarmTimerSec;
    }

    public void setScanningTimerSec(int scanningTimerSec) {
        this.scanningTimerSec = scanningTimerSec;
    }
}
