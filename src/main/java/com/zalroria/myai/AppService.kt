/*
 * Runs as a foreground service that posts three notifications: an ongoing low-importance one for
 * itself (id 4), a quick-reply notification with inline text input that opens MainActivity (id 1),
 * and a one-shot echo of a reply (id 2). onStartCommand dispatches on the intent action string.
 * The reply, dismiss and stop branches post delayed handlers that re-show the quick-reply
 * notification when configManage.quickReply is true. Channels are created in onCreate before
 * startForeground, because on API 26+ a notification needs its channel to exist.
 */
package com.zalroria.myai

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import huynguyen.hlibs.android.helper.Ui

class AppService : Service() {
    companion object{
        const val COMMAND_SHOW_UGENT = "COMMAND_SHOW_UGENT"
        const val COMMAND_FORCE_STOP_UGENT = "COMMAND_FORCE_STOP_UGENT"
        const val CHANNEL_CUSTOM_SMALL_ICON = "CHANNEL_CUSTOM_SMALL_ICON"
        const val CHANNEL_UGENT = "CHANNEL_UGENT"
        const val CHANNEL_REPLY = "CHANNEL_REPLY"
        /**
         * Each showReplyAble call takes two request codes from this counter. For example, the
         * first call uses 0 and 1 and the next uses 2 and 3, so every call gets new
         * PendingIntents. The counter lives in the companion, so it resets only with the process.
         */
        var channelCount = 0
        const val CHANNEL_SERVICE = "CHANNEL_SERVICE"
        /**
         * The echo notification uses the literal id 2, which is distinct from these two ids.
         */
        private val QUICKREPLY_ID = 1
        private val FOREGROUND_ID = 4
    }
    /**
     * Created in onCreate and re-created in onStartCommand if null. The later !! uses depend on
     * this.
     */
    var configManage: ConfigManage? = null
    override fun onCreate() {
        configManage = ConfigManage(this)
        registerChannel()
        // Must follow registerChannel, since CHANNEL_SERVICE has to exist first on API 26+.
        startForeground(FOREGROUND_ID, getServiceNotify())
        super.onCreate()
    }
    private fun registerChannel() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Below API 26 no channels are made, and NotificationCompat ignores the channel ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_CUSTOM_SMALL_ICON, CHANNEL_CUSTOM_SMALL_ICON, NotificationManager.IMPORTANCE_HIGH))
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_UGENT, CHANNEL_UGENT, NotificationManager.IMPORTANCE_HIGH))
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_REPLY, CHANNEL_REPLY, NotificationManager.IMPORTANCE_HIGH))
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_SERVICE, CHANNEL_SERVICE, NotificationManager.IMPORTANCE_LOW))
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent skips all handling and only returns the base class result.
        intent?.let {
            if (configManage == null)
                configManage = ConfigManage(this)
            // A null action becomes an empty string, which matches none of the branches.
            if ((intent.action?:"") == CHANNEL_REPLY) {
                val remoteInput = RemoteInput.getResultsFromIntent(intent)
                // Null when the intent carries no RemoteInput results; then nothing is shown.
                if (remoteInput != null) {
                    // The key must match the RemoteInput key in showReplyAble. If the key is
                    // absent, the text becomes the string "null".
                    val stringAnswered = remoteInput.getCharSequence("CHANNEL_REPLY").toString()
                    showNotificationWithSmallIcons("From reply", stringAnswered)
                    //delay two seconds to show quick action on status bar
                    val mHandler = Handler(Looper.getMainLooper())
                    mHandler.postDelayed({
                        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Id 2 is the echo notification posted by showNotificationWithSmallIcons
                        // two seconds earlier.
                        notificationManager.cancel(2)
                        if(configManage!!.quickReply) showReplyAble()
                    }, 2000L)

                }
            } else if ((intent.action?:"") == "CHANNEL_DELETE") {
                if(configManage!!.quickReply){
                    val mHandler = Handler(Looper.getMainLooper())
                    mHandler.postDelayed({ Ui.r { this.showReplyAble() } }, 1000)
                }
            } else if ((intent.action?:"") == "COMMAND_STOP_UGENT") {
                if(configManage!!.quickReply){
                    val mHandler = Handler(Looper.getMainLooper())
                    mHandler.postDelayed({ Ui.r { this.showReplyAble() } }, 1000)
                }
            } else if ((intent.action?:"") == COMMAND_FORCE_STOP_UGENT) {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Removes only the quick-reply notification; the foreground notification stays.
                notificationManager.cancel(QUICKREPLY_ID)
            } else if ((intent.action?:"") == COMMAND_SHOW_UGENT) {
                if (configManage!!.quickReply) {
                    showReplyAble()
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Posts under id 2, so a new echo replaces the previous one. The fixed request code 0 means
     * every echo shares one PendingIntent.
     */
    private fun showNotificationWithSmallIcons(title: String?, text: String?) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val context = this@AppService
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val intent = Intent(context, MainActivity::class.java).apply {
            // Clear activities above MainActivity if it is already running
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // FLAG_ONE_SHOT lets the tap fire only once. API 31+ requires either a mutable or an
        // immutable flag to be set.
        val finalFlags = PendingIntent.FLAG_ONE_SHOT or
                PendingIntent.FLAG_MUTABLE

        val pendingIntent = PendingIntent.getActivity(this, 0, intent, finalFlags)

        val builder = NotificationCompat.Builder(context, CHANNEL_CUSTOM_SMALL_ICON)
                .setSmallIcon(R.drawable.ic_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(ringtoneUri)
                .setContentIntent(pendingIntent)

        notificationManager.notify(2, builder.build())
    }
    /**
     * Ongoing and not auto-cancelled, so the user cannot swipe it away while the service is in the
     * foreground. It uses the low-importance service channel.
     */
    fun getServiceNotify(): Notification {
        val builder = NotificationCompat.Builder(this, CHANNEL_SERVICE)
                .setSmallIcon(R.drawable.ic_app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.running_in_background_you_can_hide_this_notification_on_setting, getString(R.string.app_name)))
                .setAutoCancel(false)
                .setOngoing(true)

        return builder.build()
    }

    /**
     * Start-only service; binding returns no interface.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun showReplyAble(){
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // "CHANNEL_REPLY" is the results key that onStartCommand reads back.
        val remoteInput = RemoteInput.Builder("CHANNEL_REPLY")
                .setLabel("Send to AI")
                .setAllowFreeFormInput(true)
                .setEditChoicesBeforeSending(RemoteInput.EDIT_CHOICES_BEFORE_SENDING_ENABLED)
                .build()
        val context = this@AppService

        // Mutable so the reply text can be filled in by the system
        val optionFlag =PendingIntent.FLAG_UPDATE_CURRENT or
                PendingIntent.FLAG_MUTABLE

        // MainActivity receives action CHANNEL_REPLY and notificationId 0.
        val finalIntent = Intent(context, MainActivity::class.java).also {
                    it.action = CHANNEL_REPLY
                    it.putExtra("notificationId", 0)
        }

        // The first of two request codes taken per call; the delete intent takes the next one.
        val pendingIntent = PendingIntent.getActivity(
            context,
            channelCount++,
            finalIntent,
            optionFlag
        )

        // Shows the quick reply notification again once it is dismissed
        val deleteIntent = PendingIntent.getService(this, channelCount++, Intent(this, AppService::class.java).also { it.action = "CHANNEL_DELETE"
            it.putExtra("notificationId", 0)
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }, optionFlag)

        val actionReply = NotificationCompat.Action.Builder(
                R.drawable.ic_noti, "Send to AI",
                pendingIntent
            )
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                .setAuthenticationRequired(false)
                .setShowsUserInterface(true)
                .build()
        val actionOK= NotificationCompat.Action.Builder(
                R.drawable.ic_noti, "OK",
                pendingIntent
            )
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                .setAuthenticationRequired(false)
                .setShowsUserInterface(true)
                .build()
        Notification.Action.WearableExtender()
        NotificationCompat.Action.WearableExtender(actionReply)
                .setHintDisplayActionInline(true)
        NotificationCompat.Action.WearableExtender(actionReply)
                .setAvailableOffline(true)
        NotificationCompat.Action.WearableExtender(actionReply)
                .setHintLaunchesActivity(true)
        // autoCancel false keeps the notification after a tap. Public visibility shows it on the
        // lock screen. High priority stands in for channel importance below API 26.
        val builder = NotificationCompat.Builder(context, CHANNEL_REPLY)
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle("My AI")
                .setStyle(NotificationCompat.BigTextStyle())
                .setContentText("")
                .setAutoCancel(false)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(deleteIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .addAction(actionReply)
                .extend(NotificationCompat.WearableExtender().addAction(actionReply))


        // Reusing id 1 replaces any earlier quick-reply notification instead of stacking them.
        // COMMAND_FORCE_STOP_UGENT cancels this id.
        NotificationManagerCompat.from(context).notify(QUICKREPLY_ID,  builder.build())
    }
}
