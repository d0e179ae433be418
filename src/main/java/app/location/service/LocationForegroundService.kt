/*
 * Gives location services a shared base that can move itself to the foreground with an ongoing
 * notification. It also exposes process-wide LiveData streams for client, trip, lock and event
 * state. A subclass calls showForegroundNotification, which on Android O and newer first registers
 * the notification channel. It then builds the notification from Remote Config text, a tap intent
 * obtained from CoreApplication and icons chosen by platform version, and passes it to
 * startForeground.
 */
package app.location.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import app.location.tracker.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.CoreApplication

abstract class LocationForegroundService : Service(){

    companion object {
        /**
         * These are companion values, so every instance of every subclass shares the same
         * LiveData objects for the whole process.
         */
        val clientLiveData: MutableLiveData<ClientInfo> = MutableLiveData()
        val tripLiveData: MutableLiveData<TripInfo> = MutableLiveData()
        val lockLiveData: MutableLiveData<LockState> = MutableLiveData()
        val eventLiveData: MutableLiveData<ServiceEvent> = MutableLiveData()
        /**
         * These aliases return the very same LiveData objects as lockLiveData and eventLiveData,
         * so a value posted under either name reaches the observers of both.
         */
        val libraryLockFeed get() = lockLiveData
        val libraryRideEventFeed get() = eventLiveData
    }

    private fun createNotificationChannel(): String {

        // Registering an existing channel id again does not create a second channel, so this can
        // run on every foreground start.
        val channelId = "location_update_channel"
        //API Oreo and Above
        val NOTIFICATION_CHANNEL_ID = channelId
        val notificationChannel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            "LocationUpdateChannel",
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationChannel.lightColor = Color.BLUE
        // This overwrites the importance given to the constructor before registration, so the
        // channel is created with IMPORTANCE_NONE rather than IMPORTANCE_HIGH.
        notificationChannel.importance = NotificationManager.IMPORTANCE_NONE
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
        return channelId
    }

    private fun getBounceIconResId() = R.drawable.bounce_notification_bg_icon

    private fun getTransparentIconResId() = R.drawable.notification_transparent_icon

    private fun getGooglePlayIconResId() = R.drawable.google_play_icon

    private fun getFeedbackButtonColor() = R.color.feedback_submit_btn_color

    private fun getTripNotificationTitle(): String {
        return FirebaseRemoteConfig.getInstance().getString("trip_p_notif_title")
    }

    private fun getTripNotificationText(): String {
        return FirebaseRemoteConfig.getInstance().getString("trip_p_notif_text")
    }

    private fun buildContentIntent(): Intent {
        return CoreApplication.getInstance(this).createIntent(this)
    }

    protected fun showForegroundNotification() {
        // NotificationChannel only exists from API 26, so older versions skip channel creation and
        // pass an empty id to the builder.
        val notificationChannelId = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createNotificationChannel()
        }else{
            ""
        }
        val notificationCompatBuilder = NotificationCompat.Builder(this, notificationChannelId)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // replace its extras. FLAG_IMMUTABLE is added only from API 23, where the constant first
        // exists.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            buildContentIntent(),
            PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        )
        // Title and text come from Firebase Remote Config keys, so they show whatever values were
        // last activated.
        val title = getTripNotificationTitle()
        val text = getTripNotificationText()
        val largeIcon = BitmapFactory.decodeResource(resources,getBounceIconResId())
        notificationCompatBuilder.apply {
            setOngoing(true)
            setLargeIcon(largeIcon)
            setContentTitle(title)
            setContentText(text)
            // PRIORITY_MIN only governs devices before O. On O and later, the channel's importance
            // applies instead.
            priority = Notification.PRIORITY_MIN
            setContentIntent(pendingIntent)
            setStyle(NotificationCompat.BigTextStyle())
            setCategory(Notification.CATEGORY_SERVICE)
        }

        // From Lollipop on, the small icon is paired with a color read from resources. Earlier
        // versions get a different icon and no color.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            notificationCompatBuilder.setSmallIcon(getTransparentIconResId())
            notificationCompatBuilder.color = ContextCompat.getColor(this, getFeedbackButtonColor())
        }else{
            notificationCompatBuilder.setSmallIcon(getGooglePlayIconResId())
        }
        // The notification id 1001 is fixed, so repeated calls replace the same notification
        // instead of adding new ones.
        startForeground(1001,notificationCompatBuilder.build())
    }
}
