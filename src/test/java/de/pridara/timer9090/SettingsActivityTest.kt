/*
 * Robolectric tests for `SettingsActivity`'s auto-mode and live-clock switches. They check the
 * values written to the "timer9090" preferences, the toasts shown and the service intents started.
 * Robolectric only records `startService` calls, so the test builds
 * `PersistentNotificationService` itself from the recorded intents and runs the start and stop
 * commands by hand.
 */
package de.pridara.timer9090

import android.app.NotificationManager
import android.content.Context
import android.os.Looper

import com.google.android.material.switchmaterial.SwitchMaterial

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("timer9090", Context.MODE_PRIVATE)

    @Test
    fun autoModeSwitchIsStoredAndShownAgainOnReopening() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Setting `isChecked` from code fires the switch's change listener just as a tap would.
        activity.findViewById<SwitchMaterial>(R.id.settingsAutoModeSwitch).isChecked = true
        assertTrue(prefs.getBoolean("auto_mode_enabled", false))
        assertEquals("🔔 Auto-Modus aktiviert", ShadowToast.getTextOfLatestToast())

        // Written straight to the preferences, so the reopened screen must read it rather than
        // remember a click.
        prefs.edit().putBoolean("persistent_notification", true).commit()
        ShadowToast.reset()
        val reopened = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertTrue(reopened.findViewById<SwitchMaterial>(R.id.settingsAutoModeSwitch).isChecked)
        assertTrue(reopened.findViewById<SwitchMaterial>(R.id.persistentNotificationSwitch).isChecked)
        assertEquals(0, ShadowToast.shownToastCount())
        // Restoring saved states on opening must neither toast nor start the service.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun liveClockSwitchStartsAndStopsTheNotificationService() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val liveClockSwitch = activity.findViewById<SwitchMaterial>(R.id.persistentNotificationSwitch)
        liveClockSwitch.isChecked = true
        assertTrue(prefs.getBoolean("persistent_notification", false))
        val before = Timer9090Utils.formatEasyTime(Timer9090Utils.getEasyTimeParts())
        val service = Robolectric.buildService(PersistentNotificationService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val after = Timer9090Utils.formatEasyTime(Timer9090Utils.getEasyTimeParts())
        val title = shadowOf(service.get()).lastForegroundNotification.extras.getString("android.title")!!
        // The title ends with the easy time read either before or after the start, since a second
        // may tick in between.
        assertTrue(title, title.endsWith(before) || title.endsWith(after))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Only the foreground notification exists; the first tick has not run yet.
        assertEquals(1, notifications.allNotifications.size)

        liveClockSwitch.isChecked = false
        val stopIntent = shadowOf(app).nextStartedService
        assertEquals("STOP_SERVICE", stopIntent.action)
        service.withIntent(stopIntent).startCommand(0, 2)
        // Advancing 3 s would run any tick still pending; after the stop command none may repost
        // the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
