/*
 * Base application that lets any Context reach the shared instance and requires subclasses to
 * build an Intent.
 */
package com.weldevel.app

import android.content.Context
import android.content.Intent

import androidx.multidex.MultiDexApplication

abstract class CoreApplication : MultiDexApplication() {
    companion object {
        fun getInstance(context: Context) =
            (context.applicationContext as CoreApplication)
    }

    abstract fun createIntent(context: Context): Intent

}
