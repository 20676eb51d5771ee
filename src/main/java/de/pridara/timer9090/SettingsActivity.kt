/*
 * Shows two switches that store boolean flags in the private "timer9090" preferences and act on
 * every later toggle. Each switch gets its stored value before its listener is attached, so
 * opening the screen writes nothing and starts no service. Toggling the live-clock switch saves
 * the flag and starts or stops PersistentNotificationService. Toggling the auto-mode switch only
 * saves its flag and shows a toast.
 */
package de.pridara.timer9090

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.switchmaterial.SwitchMaterial

class SettingsActivity : AppCompatActivity() {

    private lateinit var autoModeSwitch: SwitchMaterial
    private lateinit var persistentNotificationSwitch: SwitchMaterial

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Einstellungen"

        val prefs = getSharedPreferences("timer9090", MODE_PRIVATE)

        // Live-Uhr in Statusleiste
        persistentNotificationSwitch = findViewById(R.id.persistentNotificationSwitch)
        // An unset key reads as off. The value is set before the listener exists, so restoring it
        // does not fire the save-and-start logic below.
        persistentNotificationSwitch.isChecked = prefs.getBoolean("persistent_notification", false)
        persistentNotificationSwitch.setOnCheckedChangeListener { _, enabled ->
            prefs.edit().putBoolean("persistent_notification", enabled).apply()
            if (enabled) {
                // Runs only on a user toggle to on. The flag is already queued for saving by
                // apply(), which writes asynchronously.
                startForegroundService(Intent(this, PersistentNotificationService::class.java))
                Toast.makeText(this, "✅ Live-Uhr aktiviert", Toast.LENGTH_SHORT).show()
            } else {
                val stopIntent = Intent(this, PersistentNotificationService::class.java)
                // Stopping is requested by sending this exact action string to the same service,
                // so the service must recognise "STOP_SERVICE".
                stopIntent.action = "STOP_SERVICE"
                startService(stopIntent)
                Toast.makeText(this, "❌ Live-Uhr deaktiviert", Toast.LENGTH_SHORT).show()
            }
        }

        // Auto-Modus
        autoModeSwitch = findViewById(R.id.settingsAutoModeSwitch)
        autoModeSwitch.isChecked = prefs.getBoolean("auto_mode_enabled", false)
        // Unlike the live-clock switch, this one only saves the flag and starts no component
        // itself.
        autoModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("auto_mode_enabled", isChecked).apply()
            val msg = if (isChecked) "🔔 Auto-Modus aktiviert" else "🔕 Auto-Modus deaktiviert"
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Finishing returns to the previous screen, and returning true marks the up navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
