/*
 * Declares an empty package-private final class with no members.
 */
package com.google.firebase.ml.vision.automl;

final class AutoMLConstants {
}
