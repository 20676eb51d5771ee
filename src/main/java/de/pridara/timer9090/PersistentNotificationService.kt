/*
 * Runs the live clock as a foreground service that reposts notification 9090 every second with the
 * current easy time. Each start command first drops any pending tick, so repeated starts never run
 * two loops at once. A "STOP_SERVICE" intent leaves the foreground with its notification removed
 * and stops the service. Any other intent, including the null one a sticky restart delivers,
 * creates the channel, calls `startForeground` and schedules the first tick one second later. Each
 * tick calls `notify` with the same id, replacing the content in place.
 */
package de.pridara.timer9090

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat

/**
 * The live clock: a foreground service whose ongoing notification shows the current 9090 time and
 * hour, renewed each second until the action "STOP_SERVICE" removes it.
 */
class PersistentNotificationService : Service() {

    private val handler = Handler(Looper.getMainLooper())

    private val updateRunnable = object : Runnable {
        override fun run() {
            getSystemService(NotificationManager::class.java).notify(9090, buildNotification())
            handler.postDelayed(this, 1000)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without this, a second start while running would add another self-reposting loop.
        handler.removeCallbacks(updateRunnable)
        if (intent?.action == "STOP_SERVICE") {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        // A quiet channel of its own, so the updates each second neither sound nor pop up.
        val channel = NotificationChannel("timer_9090_live", "9090 Live-Uhr", NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        startForeground(9090, buildNotification())
        handler.postDelayed(updateRunnable, 1000)
        // After the system kills the service it may restart it with a null intent, whose action is
        // not "STOP_SERVICE", so the clock comes back.
        return START_STICKY
    }

    override fun onDestroy() {
        // Ends the tick chain; otherwise it would keep reposting the notification after the
        // service is gone.
        handler.removeCallbacks(updateRunnable)
        super.onDestroy()
    }

    private fun buildNotification(): Notification {
        val easyParts = Timer9090Utils.getEasyTimeParts()
        val hourInfo = Timer9090Utils.getHourInfo(easyParts.hours)
        return NotificationCompat.Builder(this, "timer_9090_live")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("${hourInfo.emoji} ${Timer9090Utils.formatEasyTime(easyParts)}")
            .setContentText(hourInfo.name)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }
}
