/*
 * Robolectric tests for `CalendarActivity` that compare its header texts and each month-grid cell
 * with values worked out from `GregorianCalendar` for today, and check that the bottom navigation
 * opens the calculator. JUnit builds a new test instance, and so a fresh activity, for every test.
 */
package de.pridara.timer9090

import android.graphics.drawable.ColorDrawable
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

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CalendarActivityTest {

    private val activity = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()

    @Test
    fun showsTodayAndTheMonthGridWithWayebDaysMarked() {
        val today = GregorianCalendar()
        val dayOfYear = today.get(Calendar.DAY_OF_YEAR)
        // The year counts 360 days plus 5 Wayeb days, or 6 in a leap year.
        val wayebDays = if (today.isLeapYear(today.get(Calendar.YEAR))) 6 else 5
        // E.g. day 362 of a common year gives "Tag 362/360+5 (Wayeb 2/5)".
        val expectedDay = "Tag $dayOfYear/360+$wayebDays" + if (dayOfYear > 360) " (Wayeb ${dayOfYear - 360}/$wayebDays)" else ""
        assertEquals(expectedDay, activity.findViewById<TextView>(R.id.dayOfYearText).text)
        val (weekday, month) = listOf(Calendar.DAY_OF_WEEK, Calendar.MONTH).map { today.getDisplayName(it, Calendar.LONG, Locale.GERMANY) }
        val expectedDate = "$weekday, %02d. $month %d".format(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.YEAR))
        assertEquals(expectedDate, activity.findViewById<TextView>(R.id.currentDateText).text)

        val grid = activity.findViewById<RecyclerView>(R.id.calendarRecyclerView)
        val adapter = grid.adapter as CalendarActivity.CalendarAdapter
        val firstOfMonth = (today.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        // `DAY_OF_WEEK` is 1 for Sunday, so weeks start on Sunday; a month beginning on a
        // Wednesday (4) gets 3 empty leading cells.
        val blanks = firstOfMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
        assertEquals(blanks + today.getActualMaximum(Calendar.DAY_OF_MONTH), adapter.itemCount)
        for (position in 0 until adapter.itemCount) {
            // Each position gets a fresh holder bound directly, so cells are checked without
            // laying out the grid.
            val cell = adapter.onCreateViewHolder(grid, 0).also { adapter.onBindViewHolder(it, position) }.textView
            val day = position - blanks + 1
            val dayOfYearOfCell = firstOfMonth.get(Calendar.DAY_OF_YEAR) + day - 1
            val expected = when {
                day < 1 -> ""
                // Today is checked before Wayeb, so a Wayeb day that is today expects only the
                // today colour.
                day == today.get(Calendar.DAY_OF_MONTH) -> "$day today"
                dayOfYearOfCell > 360 -> "$day wayeb"
                else -> "$day"
            }
            // The cast expects every cell, blank ones included, to have a plain colour background.
            val marking = when ((cell.background as ColorDrawable).color) {
                0xFF9333EA.toInt() -> " today"
                0xFFEF4444.toInt() -> " wayeb"
                else -> ""
            }
            assertEquals(expected, "${cell.text}$marking")
        }
    }

    @Test
    fun bottomNavigationOpensTheCalculatorAndFinishes() {
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_calculator
        assertEquals(LetterCalculatorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
