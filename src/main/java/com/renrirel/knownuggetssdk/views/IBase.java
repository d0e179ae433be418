package com.renrirel.knownuggetssdk.views;

/**
 * Common parent of the MVP contracts: a part that can be released.
 */
public interface IBase {
    void destroy();
}
