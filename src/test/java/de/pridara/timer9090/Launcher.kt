/*
 * Resolves the launcher activity from the package's launch intent at runtime rather than naming a
 * class, so the check follows whatever the manifest declares. After setup it idles the main looper
 * so work posted during startup, such as the first display refresh, has run. It then collects the
 * visible texts from the decor view and draws the view into a bitmap.
 */
package de.pridara.timer9090

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.FileOutputStream

/**
 * The README's start command: does the phone's part under Robolectric. It launches the manifest's
 * launcher activity, lets it show, prints what its screen says and writes target/start.png.
 * Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(activityClass, launch).setup().get().window.decorView
        // Robolectric queues posted runnables until the looper is idled; without this, fields
        // filled by a posted refresh would still be empty.
        shadowOf(Looper.getMainLooper()).idle()

        // Depth-first walk that drops any view not shown together with all its children.
        fun texts(view: View): List<CharSequence> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text)
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        println(texts(screen).filter { it.isNotBlank() }.joinToString("\n"))

        // The decor view must already be laid out, since a bitmap of zero width or height cannot
        // be created.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and writing fails if `target` does not
        // exist.
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
