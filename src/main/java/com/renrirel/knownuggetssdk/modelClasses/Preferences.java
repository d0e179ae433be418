/*
 * Holds per-organization app settings (feature flags, tab layouts, beacon timing, language and
 * config strings) stored as Object so that any incoming value can be accepted. Most setters check
 * the value's runtime type and fall back to a fixed default when it does not match, and the
 * getters cast the stored value back to the type they expose. Two setters unpack nested maps:
 * setBeaconLiveTimer fills the three scanning and timeout numbers, and setMoreTabConfig fills
 * leaveModules and moreTabOtherModules. Until a setter runs, the Object fields are null and the
 * long fields are 0.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Preferences implements Serializable {
    /**
     * Each setting is held as Object so its setter can receive a value of any type and decide what
     * to store, and the getter applies the cast.
     */
    private Object appBottomTab;
    private Object beaconLiveTimer;
    private Object beaconOrgID;
    private Object bottomTabAndroid;
    private Object hideShiftAttendance;
    private Object isAllShift;
    private Object isAutoPlayVideo;
    private Object isBeaconClockOutEnabled;
    private Object isBeaconEnabled;
    private Object isBeaconLive;
    private Object isBeaconNearby;
    private Object isBeaconOptional;
    private Object isContentCreation;
    private Object isDevOptCheckReq;
    private Object isDraftForm;
    private Object isDropShiftEnabled;
    private Object isFetchDeviceTime;
    private Object isHideTimeAddress;
    private Object isIssueReport;
    private Object isKiosk;
    private Object isLeaderboard;
    private Object isLogReq;
    private Object isMSNavEnabled;
    private Object isMultiCheckin;
    private Object isNewMsgCreate;
    private Object isNewShift;
    private Object isNewTaskCreate;
    private Object isOpenShift;
    private Object isQRAttendance;
    private Object isSafeEntry;
    private Object isSpecialField;
    private Object isSubmitForm;
    private Object isVerifyUserInLocation;
    private Object isVerifyUserOutLocation;
    private Object leaveModules;
    private Object moreTabConfig;
    private Object moreTabOtherModules;
    private Object prefLang;
    private Object selfieConfig;
    private Object taskDeadlineBuffer;
    private Object timeSpecialFieldPlaceholder;
    /**
     * These three have only private setters; they are filled only from keys of the map given to
     * setBeaconLiveTimer, and they stay 0 until such a key holds a Long.
     */
    private long scanningFrequencyInSec;
    private long scanningTimeInSec;
    private long timeOutInSec;
    private Object MLConfig;

    /**
     * Copies the scanningFrequencyInSec entry only when it is a Long; a missing key, a null or an
     * Integer such as 30 leaves the previous value untouched.
     */
    private void setScanningFrequencyInSec(HashMap beaconLiveTimer1) {
        if (beaconLiveTimer1.get("scanningFrequencyInSec") != null
                && beaconLiveTimer1.get("scanningFrequencyInSec") instanceof Long) {
            scanningFrequencyInSec = (long) beaconLiveTimer1.get("scanningFrequencyInSec");
        }
    }

    /**
     * Follows the same rule as the frequency: only a Long under scanningTimeInSec replaces the
     * stored value.
     */
    private void setScanningTimeInSec(HashMap beaconLiveTimer1) {
        if (beaconLiveTimer1.get("scanningTimeInSec") != null
                && beaconLiveTimer1.get("scanningTimeInSec") instanceof Long) {
            scanningTimeInSec = (long) beaconLiveTimer1.get("scanningTimeInSec");
        }
    }

    /**
     * Only a Long under timeOutInSec replaces the stored value, and any other entry keeps the old
     * one.
     */
    private void setTimeOutInSec(HashMap beaconLiveTimer1) {
        if (beaconLiveTimer1.get("timeOutInSec") != null
                && beaconLiveTimer1.get("timeOutInSec") instanceof Long) {
            timeOutInSec = (long) beaconLiveTimer1.get("timeOutInSec");
        }
    }

    /**
     * Returns null if setAppBottomTab has never been called.
     */
    public ArrayList<String> getAppBottomTab() {
        return (ArrayList<String>) appBottomTab;
    }

    public Object getBeaconLiveTimer() {
        return beaconLiveTimer;
    }

    /**
     * Returns -1 after a setter call that received 0 or a non-Long, and null if setBeaconOrgID was
     * never called.
     */
    public Long getBeaconOrgID() {
        return (Long) beaconOrgID;
    }

    public ArrayList<String> getBottomTabAndroid() {
        return (ArrayList<String>) bottomTabAndroid;
    }

    /**
     * Returns null until setHideShiftAttendance runs, and false afterward unless that setter
     * received a Boolean.
     */
    public Boolean getHideShiftAttendance() {
        return (Boolean) hideShiftAttendance;
    }

    /**
     * Returned as Object, though after setIsAllShift it holds a Boolean.
     */
    public Object getIsAllShift() {
        return isAllShift;
    }

    public Boolean getIsAutoPlayVideo() {
        return (Boolean) isAutoPlayVideo;
    }

    public Boolean getIsBeaconClockOutEnabled() {
        return (Boolean) isBeaconClockOutEnabled;
    }

    public Boolean getIsBeaconEnabled() {
        return (Boolean) isBeaconEnabled;
    }

    public Boolean getIsBeaconLive() {
        return (Boolean) isBeaconLive;
    }

    public Boolean getIsBeaconNearby() {
        return (Boolean) isBeaconNearby;
    }

    public Boolean getIsBeaconOptional() {
        return (Boolean) isBeaconOptional;
    }

    public Boolean getIsContentCreation() {
        return (Boolean) isContentCreation;
    }

    public Boolean getIsDevOptCheckReq() {
        return (Boolean) isDevOptCheckReq;
    }

    public Boolean getIsDraftForm() {
        return (Boolean) isDraftForm;
    }

    public Boolean getIsDropShiftEnabled() {
        return (Boolean) isDropShiftEnabled;
    }

    public Boolean getIsFetchDeviceTime() {
        return (Boolean) isFetchDeviceTime;
    }

    public Boolean getIsHideTimeAddress() {
        return (Boolean) isHideTimeAddress;
    }

    public Boolean getIsIssueReport() {
        return (Boolean) isIssueReport;
    }

    public Boolean getIsKiosk() {
        return (Boolean) isKiosk;
    }

    public Boolean getIsLeaderboard() {
        return (Boolean) isLeaderboard;
    }

    public Boolean getIsLogReq() {
        return (Boolean) isLogReq;
    }

    public Boolean getIsMSNavEnabled() {
        return (Boolean) isMSNavEnabled;
    }

    public Boolean getIsMultiCheckin() {
        return (Boolean) isMultiCheckin;
    }

    public Boolean getIsNewMsgCreate() {
        return (Boolean) isNewMsgCreate;
    }

    public Boolean getIsNewShift() {
        return (Boolean) isNewShift;
    }

    public Boolean getIsNewTaskCreate() {
        return (Boolean) isNewTaskCreate;
    }

    public Object getIsOpenShift() {
        return isOpenShift;
    }

    public Boolean getIsQRAttendance() {
        return (Boolean) isQRAttendance;
    }

    public Boolean getIsSafeEntry() {
        return (Boolean) isSafeEntry;
    }

    public Boolean getIsSpecialField() {
        return (Boolean) isSpecialField;
    }

    public Boolean getIsSubmitForm() {
        return (Boolean) isSubmitForm;
    }

    public Boolean getIsVerifyUserInLocation() {
        return (Boolean) isVerifyUserInLocation;
    }

    public Boolean getIsVerifyUserOutLocation() {
        return (Boolean) isVerifyUserOutLocation;
    }

    /**
     * Holds the list last stored by setLeaveModules or taken from the moreTabConfig map, or null
     * if neither has run.
     */
    public ArrayList<String> getLeaveModules() {
        return (ArrayList<String>) leaveModules;
    }

    public String getMLConfig() {
        return (String) MLConfig;
    }

    public Object getMoreTabConfig() {
        return moreTabConfig;
    }

    /**
     * Holds the list last stored by its setter or taken from otherModules in the moreTabConfig
     * map, or null.
     */
    public ArrayList<String> getMoreTabOtherModules() {
        return (ArrayList<String>) moreTabOtherModules;
    }

    public String getPrefLang() {
        return (String) prefLang;
    }

    /**
     * Reflects the last Long seen under scanningFrequencyInSec in a beacon timer map, or 0 if
     * there was none.
     */
    public long getScanningFrequencyInSec() {
        return scanningFrequencyInSec;
    }

    public long getScanningTimeInSec() {
        return scanningTimeInSec;
    }

    public String getSelfieConfig() {
        return (String) selfieConfig;
    }

    /**
     * Returns 6 for a zero or non-Long buffer once setTaskDeadlineBuffer has run.
     */
    public Long getTaskDeadlineBuffer() {
        return (Long) taskDeadlineBuffer;
    }

    public long getTimeOutInSec() {
        return timeOutInSec;
    }

    public String getTimeSpecialFieldPlaceholder() {
        return (String) timeSpecialFieldPlaceholder;
    }

    /**
     * Anything that is not a List, null included, is replaced by a new list holding only feed; a
     * List of any element type is stored as it is.
     */
    public void setAppBottomTab(Object appBottomTab) {
        if (!(appBottomTab instanceof List)) {
            appBottomTab = new ArrayList<String>();
            ((List) appBottomTab).add("feed");
        }
        this.appBottomTab = appBottomTab;
    }

    /**
     * Only a HashMap is accepted, so any other value, null included, leaves the stored timer and
     * the three derived numbers unchanged. For a map holding scanningTimeInSec as Long 10 and
     * timeOutInSec as Integer 5, scanningTimeInSec becomes 10 while timeOutInSec keeps its
     * previous value.
     */
    public void setBeaconLiveTimer(Object beaconLiveTimer) {
        if (beaconLiveTimer instanceof HashMap) {
            this.beaconLiveTimer = beaconLiveTimer;
            HashMap beaconLiveTimer1 = (HashMap) beaconLiveTimer;
            // The three extractions are independent, so their order does not matter and a bad
            // entry for one does not stop the others.
            setScanningFrequencyInSec(beaconLiveTimer1);
            setScanningTimeInSec(beaconLiveTimer1);
            setTimeOutInSec(beaconLiveTimer1);
        }
    }

    /**
     * Maps both 0 and any non-Long value to -1, so the field is never left 0 or null after this
     * call: Long 0 gives -1, Integer 42 gives -1, and Long 42 stays 42.
     */
    public void setBeaconOrgID(Object beaconOrgID) {
        if (beaconOrgID instanceof Long) {
            if ((long) beaconOrgID == 0) {
                this.beaconOrgID = (long) -1;
            } else {
                this.beaconOrgID = beaconOrgID;
            }
        } else {
            this.beaconOrgID = (long) -1;
        }
    }

    /**
     * A non-List value, null included, becomes the three-entry default of feed, tasks and
     * attendance, in that order.
     */
    public void setBottomTabAndroid(Object bottomTabAndroid) {
        if (!(bottomTabAndroid instanceof List)) {
            bottomTabAndroid = new ArrayList<String>();
            ((List) bottomTabAndroid).add("feed");
            ((List) bottomTabAndroid).add("tasks");
            ((List) bottomTabAndroid).add("attendance");
        }
        this.bottomTabAndroid = bottomTabAndroid;
    }

    /**
     * A non-Boolean value, null included, is replaced by false, and the same pattern recurs in
     * most of the Boolean setters below.
     */
    public void setHideShiftAttendance(Object hideShiftAttendance) {
        if (!(hideShiftAttendance instanceof Boolean)) {
            hideShiftAttendance = false;
        }
        this.hideShiftAttendance = hideShiftAttendance;
    }

    public void setIsAllShift(Object isAllShift) {
        if (!(isAllShift instanceof Boolean)) {
            isAllShift = false;
        }
        this.isAllShift = isAllShift;
    }

    public void setIsAutoPlayVideo(Object isAutoPlayVideo) {
        if (!(isAutoPlayVideo instanceof Boolean)) {
            isAutoPlayVideo = false;
        }
        this.isAutoPlayVideo = isAutoPlayVideo;
    }

    /**
     * Unlike the neighbouring flags, this stores the value without a type check or default, so
     * null passes through and getIsBeaconClockOutEnabled returns it.
     */
    public void setIsBeaconClockOutEnabled(Object isBeaconClockOutEnabled) {
        this.isBeaconClockOutEnabled = isBeaconClockOutEnabled;
    }

    public void setIsBeaconEnabled(Object isBeaconEnabled) {
        if (!(isBeaconEnabled instanceof Boolean)) {
            isBeaconEnabled = false;
        }
        this.isBeaconEnabled = isBeaconEnabled;
    }

    public void setIsBeaconLive(Object isBeaconLive) {
        if (!(isBeaconLive instanceof Boolean)) {
            isBeaconLive = false;
        }
        this.isBeaconLive = isBeaconLive;
    }

    public void setIsBeaconNearby(Object isBeaconNearby) {
        if (!(isBeaconNearby instanceof Boolean)) {
            isBeaconNearby = false;
        }
        this.isBeaconNearby = isBeaconNearby;
    }

    public void setIsBeaconOptional(Object isBeaconOptional) {
        if (!(isBeaconOptional instanceof Boolean)) {
            isBeaconOptional = false;
        }
        this.isBeaconOptional = isBeaconOptional;
    }

    public void setIsContentCreation(Object isContentCreation) {
        if (!(isContentCreation instanceof Boolean)) {
            isContentCreation = false;
        }
        this.isContentCreation = isContentCreation;
    }

    public void setIsDevOptCheckReq(Object isDevOptCheckReq) {
        if (!(isDevOptCheckReq instanceof Boolean)) {
            isDevOptCheckReq = false;
        }
        this.isDevOptCheckReq = isDevOptCheckReq;
    }

    /**
     * This is the only flag here whose fallback is true: a missing or non-Boolean value yields
     * true instead of false.
     */
    public void setIsDraftForm(Object isDraftForm) {
        if (!(isDraftForm instanceof Boolean)) {
            isDraftForm = true;
        }
        this.isDraftForm = isDraftForm;
    }

    public void setIsDropShiftEnabled(Object isDropShiftEnabled) {
        if (!(isDropShiftEnabled instanceof Boolean)) {
            isDropShiftEnabled = false;
        }
        this.isDropShiftEnabled = isDropShiftEnabled;
    }

    public void setIsFetchDeviceTime(Object isFetchDeviceTime) {
        if (!(isFetchDeviceTime instanceof Boolean)) {
            isFetchDeviceTime = false;
        }
        this.isFetchDeviceTime = isFetchDeviceTime;
    }

    public void setIsHideTimeAddress(Object isHideTimeAddress) {
        if (!(isHideTimeAddress instanceof Boolean)) {
            isHideTimeAddress = false;
        }
        this.isHideTimeAddress = isHideTimeAddress;
    }

    public void setIsIssueReport(Object isIssueReport) {
        if (!(isIssueReport instanceof Boolean)) {
            isIssueReport = false;
        }
        this.isIssueReport = isIssueReport;
    }

    public void setIsKiosk(Object isKiosk) {
        if (!(isKiosk instanceof Boolean)) {
            isKiosk = false;
        }
        this.isKiosk = isKiosk;
    }

    public void setIsLeaderboard(Object isLeaderboard) {
        if (!(isLeaderboard instanceof Boolean)) {
            isLeaderboard = false;
        }
        this.isLeaderboard = isLeaderboard;
    }

    public void setIsLogReq(Object isLogReq) {
        if (!(isLogReq instanceof Boolean)) {
            isLogReq = false;
        }
        this.isLogReq = isLogReq;
    }

    public void setIsMSNavEnabled(Object isMSNavEnabled) {
        if (!(isMSNavEnabled instanceof Boolean)) {
            isMSNavEnabled = false;
        }
        this.isMSNavEnabled = isMSNavEnabled;
    }

    public void setIsMultiCheckin(Object isMultiCheckin) {
        if (!(isMultiCheckin instanceof Boolean)) {
            isMultiCheckin = false;
        }
        this.isMultiCheckin = isMultiCheckin;
    }

    public void setIsNewMsgCreate(Object isNewMsgCreate) {
        if (!(isNewMsgCreate instanceof Boolean)) {
            isNewMsgCreate = false;
        }
        this.isNewMsgCreate = isNewMsgCreate;
    }

    public void setIsNewShift(Object isNewShift) {
        if (!(isNewShift instanceof Boolean)) {
            isNewShift = false;
        }
        this.isNewShift = isNewShift;
    }

    public void setIsNewTaskCreate(Object isNewTaskCreate) {
        if (!(isNewTaskCreate instanceof Boolean)) {
            isNewTaskCreate = false;
        }
        this.isNewTaskCreate = isNewTaskCreate;
    }

    /**
     * Stores a Boolean, but getIsOpenShift exposes it as Object.
     */
    public void setIsOpenShift(Object isOpenShift) {
        if (!(isOpenShift instanceof Boolean)) {
            isOpenShift = false;
        }
        this.isOpenShift = isOpenShift;
    }

    public void setIsQRAttendance(Object isQRAttendance) {
        if (!(isQRAttendance instanceof Boolean)) {
            isQRAttendance = false;
        }
        this.isQRAttendance = isQRAttendance;
    }

    public void setIsSafeEntry(Object isSafeEntry) {
        if (!(isSafeEntry instanceof Boolean)) {
            isSafeEntry = false;
        }
        this.isSafeEntry = isSafeEntry;
    }

    public void setIsSpecialField(Object isSpecialField) {
        if (!(isSpecialField instanceof Boolean)) {
            isSpecialField = false;
        }
        this.isSpecialField = isSpecialField;
    }

    public void setIsSubmitForm(Object isSubmitForm) {
        if (!(isSubmitForm instanceof Boolean)) {
            isSubmitForm = false;
        }
        this.isSubmitForm = isSubmitForm;
    }

    public void setIsVerifyUserInLocation(Object isVerifyUserInLocation) {
        if (!(isVerifyUserInLocation instanceof Boolean)) {
            isVerifyUserInLocation = false;
        }
        this.isVerifyUserInLocation = isVerifyUserInLocation;
    }

    public void setIsVerifyUserOutLocation(Object isVerifyUserOutLocation) {
        if (!(isVerifyUserOutLocation instanceof Boolean)) {
            isVerifyUserOutLocation = false;
        }
        this.isVerifyUserOutLocation = isVerifyUserOutLocation;
    }

    /**
     * Stored without checks; setMoreTabConfig also writes this field when its map holds a List
     * under leaveModules.
     */
    public void setLeaveModules(Object leaveModules) {
        this.leaveModules = leaveModules;
    }

    /**
     * A non-String becomes the empty string, so after this call getMLConfig returns a String and
     * never null.
     */
    public void setMLConfig(Object MLConfig) {
        if (!(MLConfig instanceof String)) {
            MLConfig = "";
        }
        this.MLConfig = MLConfig;
    }

    /**
     * Only a HashMap is stored, and any other value leaves the previous config and both derived
     * lists unchanged. From the map, a List under leaveModules replaces leaveModules and a List
     * under otherModules replaces moreTabOtherModules; a key that is missing or not a List leaves
     * its field as it was.
     */
    public void setMoreTabConfig(Object moreTabConfig) {
        if (moreTabConfig instanceof HashMap) {
            this.moreTabConfig = moreTabConfig;
            Map<String, Object> localMap = (Map<String, Object>) moreTabConfig;
            if (localMap != null) {
                if (localMap.get("leaveModules") != null &&
                        localMap.get("leaveModules") instanceof List<?>) {
                    // The field is assigned directly and then passed through its setter, which
                    // stores the same object again.
                    leaveModules = localMap.get("leaveModules");
                    setLeaveModules(leaveModules);
                }
                if (localMap.get("otherModules") != null &&
                        localMap.get("otherModules") instanceof List<?>) {
                    moreTabOtherModules = localMap.get("otherModules");
                    setMoreTabOtherModules(moreTabOtherModules);
                }
            }

        }
    }

    public void setMoreTabOtherModules(Object moreTabOtherModules) {
        this.moreTabOtherModules = moreTabOtherModules;
    }

    /**
     * Any non-String value, null included, falls back to en.
     */
    public void setPrefLang(Object prefLang) {
        if (!(prefLang instanceof String)) {
            prefLang = "en";
        }
        this.prefLang = prefLang;
    }

    /**
     * Any non-String value, null included, falls back to default.
     */
    public void setSelfieConfig(Object selfieConfig) {
        if (!(selfieConfig instanceof String)) {
            selfieConfig = "default";
        }
        this.selfieConfig = selfieConfig;
    }

    /**
     * Both a zero Long and any non-Long value become 6, so Integer 3 yields 6 while Long 3 stays
     * 3, and negative Longs are kept as given.
     */
    public void setTaskDeadlineBuffer(Object taskDeadlineBuffer) {
        if (taskDeadlineBuffer instanceof Long) {
            if ((long) taskDeadlineBuffer == 0) {
                this.taskDeadlineBuffer = (long) 6;
            } else {
                this.taskDeadlineBuffer = taskDeadlineBuffer;
            }
        } else {
            this.taskDeadlineBuffer = (long) 6;
        }
    }

    /**
     * A non-String value, null included, becomes the empty string.
     */
    public void setTimeSpecialFieldPlaceholder(Object timeSpecialFieldPlaceholder) {
        if (!(timeSpecialFieldPlaceholder instanceof String)) {
            timeSpecialFieldPlaceholder = "";
        }
        this.timeSpecialFieldPlaceholder = timeSpecialFieldPlaceholder;
    }
}
