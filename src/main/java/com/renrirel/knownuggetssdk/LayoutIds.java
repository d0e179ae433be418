package com.renrirel.knownuggetssdk;

/**
 * Alias table for R.layout ids, for setContentView and LayoutInflater.inflate.
 */
public final class LayoutIds {
}
