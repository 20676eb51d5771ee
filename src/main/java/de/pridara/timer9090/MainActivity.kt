/*
 * Shows the 9090 clock while on screen: once a second `updateDisplay` reads the easy time from
 * `Timer9090Utils` and fills the header, time, hour name, real time, progress bar and next-alarm
 * line. `onCreate` binds every `lateinit` view before the first resume, because the refresh loop
 * uses them all. `onResume` hands both alarm types, "90" and "45", to
 * `AlarmReceiver.scheduleNextAlarm` and then starts the loop. `onPause` stops the loop, so it runs
 * only while the activity is in the foreground. Auto mode is read from the "timer9090"
 * preferences, the same file Settings writes.
 */
package de.pridara.timer9090

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The start screen: the current 9090 time in its hour's colour, the real time, the progress
 * through the easy hour and the next alarm. Sets or cancels the alarms as auto mode says.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var headerLayout: LinearLayout
    private lateinit var emojiText: TextView
    private lateinit var timeText: TextView
    private lateinit var hourNameText: TextView
    private lateinit var realTimeText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var nextNotificationText: TextView
    private lateinit var bottomNavigation: BottomNavigationView

    /**
     * Bound to the main looper, so the refresh runs on the UI thread and may touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Refreshes the screen once a second while it is shown.
    private val updateRunnable = object : Runnable {
        override fun run() {
            updateDisplay()
            // The runnable reposts itself and only `removeCallbacks` in `onPause` ends the chain;
            // the delay counts from the end of each refresh, so ticks drift slightly past one
            // second.
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        headerLayout = findViewById(R.id.headerLayout)
        emojiText = findViewById(R.id.emojiText)
        timeText = findViewById(R.id.timeText)
        hourNameText = findViewById(R.id.hourNameText)
        realTimeText = findViewById(R.id.realTimeText)
        progressBar = findViewById(R.id.progressBar)
        nextNotificationText = findViewById(R.id.nextNotificationText)
        bottomNavigation = findViewById(R.id.bottomNavigation)

        // An easy hour has 90 minutes of 90 seconds.
        progressBar.max = 90 * 90

        findViewById<View>(R.id.settingsButton).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        setupBottomNav()

        // AlarmReceiver posts to this channel.
        val channel = NotificationChannel("timer_9090", "9090 Alarme", NotificationManager.IMPORTANCE_HIGH)
        // Creating a channel with an existing id does not duplicate it, so doing this on every
        // create is harmless.
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, posting notifications needs this runtime permission; it is asked
            // on every create and the request code 0 is not read here.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Auto mode may have been switched in Settings while this screen was hidden.
        AlarmReceiver.scheduleNextAlarm(this, "90")
        // Both types are handed over on every resume, so a change of auto mode takes effect on
        // return from Settings.
        AlarmReceiver.scheduleNextAlarm(this, "45")
        // `post` rather than `postDelayed` fills the screen at once instead of one second later.
        handler.post(updateRunnable)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(updateRunnable)
    }

    private fun updateDisplay() {
        val easyParts = Timer9090Utils.getEasyTimeParts()
        val hourInfo = Timer9090Utils.getHourInfo(easyParts.hours)
        timeText.text = Timer9090Utils.formatEasyTime(easyParts)
        emojiText.text = hourInfo.emoji
        hourNameText.text = hourInfo.name
        headerLayout.setBackgroundColor(Timer9090Utils.getHourColorInt(easyParts.hours))
        // The German locale and 24-hour pattern give the real wall-clock time; a new formatter is
        // built on each tick.
        realTimeText.text = "🕐 ${SimpleDateFormat("HH:mm:ss", Locale.GERMANY).format(Date())}"
        // Position within the easy hour in easy seconds, e.g. 12 min 30 s gives 12 * 90 + 30 =
        // 1110 of 8100.
        progressBar.progress = easyParts.minutes * 90 + easyParts.seconds

        val prefs = getSharedPreferences("timer9090", MODE_PRIVATE)
        nextNotificationText.text = if (prefs.getBoolean("auto_mode_enabled", false)) {
            // The nearer of the two targets, full hour or minute 45; e.g. 125 400 ms shows as "2
            // min 5 s".
            val millis = minOf(Timer9090Utils.getMillisUntilNext(0), Timer9090Utils.getMillisUntilNext(45))
            "🔔 Nächster Alarm in ${millis / 60000} min ${millis / 1000 % 60} s"
        } else {
            "🔕 Auto-Modus aus"
        }
    }

    private fun setupBottomNav() {
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Returning true keeps the timer item marked, since this is that screen.
                R.id.nav_timer -> true
                // The other screens finish back to this one, so their items are not selected here.
                R.id.nav_calculator -> {
                    startActivity(Intent(this, LetterCalculatorActivity::class.java))
                    false
                }
                R.id.nav_calendar -> {
                    startActivity(Intent(this, CalendarActivity::class.java))
                    false
                }
                else -> false
            }
        }
    }
}
