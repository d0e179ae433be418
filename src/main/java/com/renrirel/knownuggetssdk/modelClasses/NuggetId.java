/*
 * Declares an empty class with no fields and only a no-argument constructor.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class NuggetId {

    public NuggetId(){

    }
}
