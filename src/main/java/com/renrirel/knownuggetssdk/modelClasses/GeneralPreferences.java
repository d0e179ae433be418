package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * The general preferences of an organisation.
 */
public class GeneralPreferences implements Serializable {


    public GeneralPreferences() {
    }
}
