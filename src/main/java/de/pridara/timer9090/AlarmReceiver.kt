/*
 * Handles each firing of the 9090 alarms. It reads whether this is the half-way "45" alarm or the
 * full "90" alarm, builds a title and message from the current Timer9090Utils time and the
 * wall-clock time, vibrates with a pattern for that type, posts a notification that opens
 * MainActivity, and then schedules the next alarm of the same type. Each alarm is a one-shot exact
 * alarm, so the chain goes on only through the reschedule call at the end of onReceive. The public
 * companion function can also be called to start or stop a chain, depending on the
 * auto_mode_enabled preference.
 */
package de.pridara.timer9090

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import androidx.core.app.NotificationCompat

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AlarmReceiver : BroadcastReceiver() {
    
    override fun onReceive(context: Context, intent: Intent) {
        // A missing "type" extra counts as "90", and every value other than "45" takes the
        // 90-minute branch below.
        val alarmType = intent.getStringExtra("type") ?: "90"
        val easyTimeInfo = Timer9090Utils.getEasyTimeParts()
        val hourInfo = Timer9090Utils.getHourInfo(easyTimeInfo.hours)
        // The clock time is formatted fresh here, so the message shows when the alarm actually
        // fired, which can differ from the scheduled minute.
        val timeString = SimpleDateFormat("HH:mm", Locale.GERMANY).format(Date())
        
        val (title, message, vibPattern) = if (alarmType == "45") {
            // 45-Minuten-Alarm
            val msg = "${hourInfo.emoji} ${hourInfo.name} · ${Timer9090Utils.formatEasyTime(easyTimeInfo)} ($timeString)"
            // Waveform timings alternate off and on in milliseconds, starting with a 0 ms delay.
            // The longer 400 ms pause splits this pattern into two bursts of pulses, unlike the
            // even rhythm of the 90-minute pattern.
            val pattern = longArrayOf(0, 200, 100, 200, 100, 200, 100, 200, 400, 200, 100, 200, 100, 200, 100, 200, 100, 200)
            Triple("⏱️ 9090 Halbzeit", msg, pattern)
        } else {
            // 90-Minuten-Alarm (volle Stunde)
            val ttl = "🔔 9090 Stunde ${easyTimeInfo.hours}"
            val msg = "${hourInfo.emoji} ${hourInfo.name} · ${Timer9090Utils.formatEasyTime(easyTimeInfo)} ($timeString)"
            val pattern = longArrayOf(0, 150, 80, 150, 80, 150, 80, 150, 80, 150, 80, 150, 80, 150, 80, 150, 80, 150)
            Triple(ttl, msg, pattern)
        }
        
        // Vibrieren
        vibratePattern(context, vibPattern)
        
        // Notification
        showNotification(context, title, message, alarmType)
        
        // Rescheduling last keeps the chain alive. Without this call no further alarm of this type
        // would fire.
        scheduleNextAlarm(context, alarmType)
    }
    
    private fun vibratePattern(context: Context, pattern: LongArray) {
        // VibratorManager exists only from API 31, so older devices fall back to the deprecated
        // single Vibrator service.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        
        // A repeat index of -1 plays the waveform once instead of looping it.
        val vibrationEffect = VibrationEffect.createWaveform(pattern, -1)
        vibrator.vibrate(vibrationEffect)
    }
    
    private fun showNotification(context: Context, title: String, message: String, alarmType: String) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
            // makes MainActivity the only activity in its task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        
        // On Android 8 and later the notification is shown only if a channel with the id
        // "timer_9090" already exists.
        val notification = NotificationCompat.Builder(context, "timer_9090")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification id depends on the type, so a new 45 alert replaces only the previous 45
        // alert and never the 90 one.
        notificationManager.notify(if (alarmType == "45") 45 else 90, notification)
    }
    
    companion object {
        /**
         * Sets the next alarm of this type while auto mode is on and cancels it while it is off.
         * The target minute is the request code, so the "90" and "45" alarms never replace each other.
         */
        fun scheduleNextAlarm(context: Context, currentType: String) {
            val targetMinute = if (currentType == "45") 45 else 0
            val intent = Intent(context, AlarmReceiver::class.java).putExtra("type", currentType)
            val pendingIntent = PendingIntent.getBroadcast(
                context, targetMinute, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val prefs = context.getSharedPreferences("timer9090", Context.MODE_PRIVATE)
            if (prefs.getBoolean("auto_mode_enabled", false)) {
                val triggerAt = System.currentTimeMillis() + Timer9090Utils.getMillisUntilNext(targetMinute)
                // This fires once even in Doze. Repeating depends on onReceive calling
                // scheduleNextAlarm again.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
            } else {
                alarmManager.cancel(pendingIntent)
            }
        }
    }
}
