/*
 * Robolectric tests for `MainActivity` and the alarm chain it starts. They cover the shown easy
 * time, navigation, scheduling and cancelling of both alarms by auto mode, the effect of firing
 * each alarm, and how `Timer9090Utils` maps real time onto easy time in chosen time zones. Auto
 * mode is written directly to the same preferences file and key the app reads. Alarms are told
 * apart by the "type" extra of their `PendingIntent`.
 */
package de.pridara.timer9090

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.VibratorManager
import android.view.View
import android.widget.TextView

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val alarmManager = app.getSystemService(AlarmManager::class.java)
    private val alarms = shadowOf(alarmManager)
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun setAutoMode(enabled: Boolean) =
        app.getSharedPreferences("timer9090", Context.MODE_PRIVATE).edit().putBoolean("auto_mode_enabled", enabled).commit()

    /**
     * Null when no alarm of that type exists, or when more than one does, so a duplicate also
     * fails at the `!!` below.
     */
    private fun alarmOfType(type: String): ShadowAlarmManager.ScheduledAlarm? =
        alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).savedIntent.getStringExtra("type") == type }

    @Test
    fun showsTheEasyTimeAndOpensTheOtherScreens() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Resuming shows the time anew; it lies between the two readings around it.
        val before = Timer9090Utils.getEasyTimeParts()
        // Pausing stops the refresh loop and resuming redraws the screen.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = listOf(before, Timer9090Utils.getEasyTimeParts())
        // Either reading is accepted, because the easy second may change between them.
        assertTrue(activity.findViewById<TextView>(R.id.hourNameText).text in shown.map { Timer9090Utils.getHourInfo(it.hours).name })
        assertTrue(activity.findViewById<TextView>(R.id.timeText).text in shown.map { Timer9090Utils.formatEasyTime(it) })
        assertEquals("🔕 Auto-Modus aus", activity.findViewById<TextView>(R.id.nextNotificationText).text)
        assertTrue(notifications.notificationChannels.any { it.id == "timer_9090" })

        activity.findViewById<View>(R.id.settingsButton).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val bottomNavigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        bottomNavigation.selectedItemId = R.id.nav_calculator
        assertEquals(LetterCalculatorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        bottomNavigation.selectedItemId = R.id.nav_calendar
        assertEquals(CalendarActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The other screens' listeners returned false, so the timer item stays selected.
        assertEquals(R.id.nav_timer, bottomNavigation.selectedItemId)
    }

    @Test
    fun autoModeSetsBothAlarmsWhileOnAndCancelsThemWhenOff() {
        setAutoMode(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        for ((type, minute) in listOf("90" to 0, "45" to 45)) {
            val expected = System.currentTimeMillis() + Timer9090Utils.getMillisUntilNext(minute)
            // Expected is computed after scheduling, so the two may differ by the time in between;
            // one second of tolerance covers it.
            assertEquals(expected.toDouble(), alarmOfType(type)!!.triggerAtTime.toDouble(), 1000.0)
        }
        assertTrue(controller.get().findViewById<TextView>(R.id.nextNotificationText).text.startsWith("🔔 Nächster Alarm in"))

        setAutoMode(false)
        controller.pause().resume()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun firedAlarmVibratesNotifiesAndSetsTheNextOneOnlyWhileAutoModeIsOn() {
        setAutoMode(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val vibrator = shadowOf(app.getSystemService(VibratorManager::class.java).defaultVibrator)
        // Each type vibrates its own pattern: 1.99 s for the full hour, 2.9 s for minute 45.
        for ((type, vibrationMillis) in listOf("90" to 1990L, "45" to 2900L)) {
            val alarm = alarmOfType(type)!!
            // The system drops an alarm once it fires.
            alarmManager.cancel(alarm.operation)
            // Sending the `PendingIntent` queues the broadcast; idling the looper delivers it.
            alarm.operation!!.send()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(vibrationMillis, vibrator.pattern.sum())
            // With auto mode on, firing sets a fresh alarm of the same type in the future.
            assertTrue(alarmOfType(type)!!.triggerAtTime > System.currentTimeMillis())
        }
        // Each type posts under its own id, 90 or 45.
        val notification = notifications.getNotification(90)
        assertTrue(notification.extras.getString("android.title")!!.startsWith("🔔 9090 Stunde"))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertEquals("⏱️ 9090 Halbzeit", notifications.getNotification(45).extras.getString("android.title"))

        // With auto mode off, a fired alarm sets no next one.
        val alarm = alarmOfType("90")!!
        // Clears every alarm so the emptiness check below sees only what the fired one adds.
        alarms.scheduledAlarms.forEach { alarmManager.cancel(it.operation) }
        setAutoMode(false)
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun easyDaySpansTheRealDayAndTheNextFullHourAtAFullHourIsOneHourAway() {
        val defaultZone = TimeZone.getDefault()
        try {
            // A zone whose local time is now 07:12:00.2, easy time 3:00:00 and 0.2 s; an easy second lasts 16/15 s.
            val now = System.currentTimeMillis()
            // Offset = target local time-of-day minus current UTC time-of-day: 25 920 200 ms is
            // 07:12:00.2. An easy hour is 8640 s, so exactly 3 easy hours have passed, and the
            // next full hour is 34 560 000 − 25 920 200 = 8 639 800 ms away.
            TimeZone.setDefault(SimpleTimeZone((3 * 8640 * 1000L + 200 - now % 86_400_000L).toInt(), "easy"))
            assertEquals(0, Timer9090Utils.getEasyTimeParts().minutes)
            // The 500 ms tolerance absorbs the time spent since `now` was read.
            assertEquals(8_639_800.0, Timer9090Utils.getMillisUntilNext(0).toDouble(), 500.0)
            // At 23:00 the easy day is still in its last hour.
            TimeZone.setDefault(SimpleTimeZone((23 * 3_600_000L - now % 86_400_000L).toInt(), "late"))
            // 23:00 is 82 800 s, and 82 800 / 8640 ≈ 9.58, so this is still easy hour 9, the last
            // of the day.
            assertEquals(9, Timer9090Utils.getEasyTimeParts().hours)
        } finally {
            // Restores the zone so later tests in the same JVM see the real one.
            TimeZone.setDefault(defaultZone)
        }
    }
}
