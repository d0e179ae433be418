package com.renrirel.knownuggetssdk.views.shiftSchedule.dataHelper;

import java.util.Map;

/**
 * Values read from the raw map of a shift.
 */
public class ShiftListItemDataHelper {

    /**
     * The shift's break in minutes ("breakTime"), 0 when the map has none.
     */
    public static long getBreakTime(Map<String, Object> shiftMap) {
        if (shiftMap != null && shiftMap.get("breakTime") instanceof Number) {
            return ((Number) shiftMap.get("breakTime")).longValue();
        }
        return 0;
    }
}
