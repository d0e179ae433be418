package com.weldevel.app

import android.content.Context
import android.content.Intent

import d.q.b

abstract class CoreApplication : b() {
    companion object {
        /**
         * Throws ClassCastException unless the Application class extends CoreApplication.
         */
        fun getInstance(context: Context) =
            (context.applicationContext as CoreApplication)
    }

    abstract fun createIntent(context: Context): Intent

}
