/*
 * Robolectric tests for `LetterCalculatorActivity`. The letter values are A=1 through Z=26, and
 * the sums shown are the total, its digit sum and the digit sum reduced further. The tests check
 * the sums shown while typing, saving with duplicate detection, the match list and the bottom
 * navigation hand-off. Typing is simulated with `setText` alone, and results are expected
 * immediately, with no button press.
 */
package de.pridara.timer9090

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LetterCalculatorActivityTest {

    private val activity = Robolectric.buildActivity(LetterCalculatorActivity::class.java).setup().get()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun type(word: String) = activity.findViewById<EditText>(R.id.wordInput).setText(word)

    private fun save(word: String) {
        type(word)
        activity.findViewById<View>(R.id.saveButton).performClick()
    }

    @Test
    fun typingAWordShowsItsSumsAndLetterValues() {
        type("Hallo")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.resultContainer).visibility)
        // HALLO: 8 + 1 + 12 + 12 + 15 = 48, digit sum 4 + 8 = 12, reduced 1 + 2 = 3.
        assertEquals(listOf("48", "12", "3"), listOf(text(R.id.totalSumText), text(R.id.crossSumText), text(R.id.reducedSumText)))
        val letters = activity.findViewById<LinearLayout>(R.id.letterMappingContainer)
        assertEquals(listOf("H=8", "A=1", "L=12", "L=12", "O=15"), (0 until letters.childCount).map { (letters.getChildAt(it) as TextView).text })

        // ß is one letter worth 19: F 6 + U 21 + ß 19.
        type("Fuß")
        assertEquals("46", text(R.id.totalSumText))

        type("1 !")
        // Input with no letters at all hides the whole result area.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.resultContainer).visibility)
    }

    @Test
    fun savedWordsWithAnEqualTotalOrReducedSumAreListedAsMatches() {
        save("L")
        save("Hallo")
        // Words are stored and shown in upper case.
        assertEquals("💾 HALLO gespeichert!", ShadowToast.getTextOfLatestToast())
        save("Hallo")
        // Saving the same word again is rejected with a warning rather than a second entry.
        assertEquals("⚠️ Wort bereits gespeichert", ShadowToast.getTextOfLatestToast())
        save("B")
        // AK: total 12 as L, reduced sum 3 as HALLO (48); B (2) matches in neither.
        save("AK")
        // Lets the `RecyclerView` lay out its rows, so `childCount` counts them.
        shadowOf(Looper.getMainLooper()).idle()
        val matches = activity.findViewById<RecyclerView>(R.id.matchesRecyclerView)
        assertEquals(listOf("HALLO", "L"), (0 until matches.childCount).map { matches.getChildAt(it).findViewById<TextView>(R.id.matchWordText).text })
        // The row shows the matched word's own three sums, here HALLO's.
        assertEquals("∑48 · ⨁12 · ↓3", matches.getChildAt(0).findViewById<TextView>(R.id.matchSumsText).text)
    }

    @Test
    fun bottomNavigationOpensTheCalendarAndFinishes() {
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_calendar
        assertEquals(CalendarActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
