/*
 * Pairs one service code string with a list of turbo charge type strings. Values pass through the
 * constructor and setters unchanged.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.ArrayList;

public class ServiceCode {
    /**
     * This field shares its spelling with the class. Inside this class, the bare name in an
     * expression resolves to the field, because a variable name obscures a type name.
     */
    String ServiceCode = "";
    ArrayList<String> TurboChargeTypes;

    public ServiceCode() {
    }

    public ServiceCode(String serviceCode, ArrayList<String> turboChargeTypes) {
        // Assigns the field, not a type, for the obscuring reason above; the list reference is
        // stored as passed, not copied.
        ServiceCode = serviceCode;
        TurboChargeTypes = turboChargeTypes;
    }

    public String getServiceCode() {
        return ServiceCode;
    }

    public ArrayList<String> getTurboChargeTypes() {
        return TurboChargeTypes;
    }

    public void setServiceCode(String serviceCode) {
        ServiceCode = serviceCode;
    }

    public void setTurboChargeTypes(ArrayList<String> turboChargeTypes) {
        TurboChargeTypes = turboChargeTypes;
    }
}
