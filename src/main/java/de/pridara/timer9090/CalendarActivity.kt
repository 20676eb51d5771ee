/*
 * Shows today's date, its place in a 360-day year followed by 5 or 6 Wayeb days, the current 9090
 * time, and a grid of the current month. The grid starts weeks on Sunday and marks today and the
 * Wayeb days. updateCalendar runs once from onCreate, so the screen does not refresh while it
 * stays open. It builds a list of CalendarDay cells that the inner adapter colours, and the bottom
 * bar switches to the timer or letter calculator by finishing this activity.
 */
package de.pridara.timer9090

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarActivity : AppCompatActivity() {
    
    private lateinit var currentDateText: TextView
    private lateinit var dayOfYearText: TextView
    private lateinit var easyTimeText: TextView
    private lateinit var calendarRecyclerView: RecyclerView
    private lateinit var bottomNavigation: BottomNavigationView
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        
        // Setup Action Bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "📅 9090 Kalender"
        
        // Initialize views
        currentDateText = findViewById(R.id.currentDateText)
        dayOfYearText = findViewById(R.id.dayOfYearText)
        easyTimeText = findViewById(R.id.easyTimeText)
        calendarRecyclerView = findViewById(R.id.calendarRecyclerView)
        bottomNavigation = findViewById(R.id.bottomNavigation)
        
        // Setup bottom navigation
        setupBottomNav()
        
        // Update calendar
        updateCalendar()
    }
    
    private fun updateCalendar() {
        val calendar = Calendar.getInstance()
        val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
        val year = calendar.get(Calendar.YEAR)
        
        // Determine if leap year
        val isLeap = isLeapYear(year)
        // A leap year has 366 days, which is 360 regular days plus 6 Wayeb days; other years have
        // 5.
        val wayebDays = if (isLeap) 6 else 5
        
        // Update date texts
        val dateFormat = SimpleDateFormat("EEEE, dd. MMMM yyyy", Locale.GERMANY)
        currentDateText.text = dateFormat.format(calendar.time)
        
        // For example, 31 December of a common year is day 365 and shows "Tag 365/360+5 (Wayeb
        // 5/5)".
        val dayOfYearDisplay = if (dayOfYear > 360) {
            "Tag $dayOfYear/360+$wayebDays (Wayeb ${dayOfYear - 360}/$wayebDays)"
        } else {
            "Tag $dayOfYear/360+$wayebDays"
        }
        dayOfYearText.text = dayOfYearDisplay
        
        // Update 9090 Easy Time
        val easyParts = Timer9090Utils.getEasyTimeParts()
        val hourInfo = Timer9090Utils.getHourInfo(easyParts.hours)
        val easyTimeDisplay = "${hourInfo.emoji} ${Timer9090Utils.formatEasyTime(easyParts)} · ${hourInfo.name}"
        easyTimeText.text = easyTimeDisplay
        
        // Populate calendar grid
        val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val startDay = calendar.clone() as Calendar
        startDay.set(Calendar.DAY_OF_MONTH, 1)
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives the number of blank
        // leading cells. A month that starts on Wednesday (4) gets 3 blanks.
        val firstWeekdayOfMonth = startDay.get(Calendar.DAY_OF_WEEK) - 1
        
        val calendarDays = mutableListOf<CalendarDay>()
        for (i in 0 until firstWeekdayOfMonth) {
            // Day 0 marks a blank filler cell, which the adapter draws empty and transparent.
            calendarDays.add(CalendarDay(0, false, false))
        }
        
        for (day in 1..daysInMonth) {
            // calendar still holds today because only clones are changed, so exactly one cell
            // matches today's day of month.
            val isToday = day == calendar.get(Calendar.DAY_OF_MONTH)
            val isWayeb = isWayebDay(calendar, day)
            calendarDays.add(CalendarDay(day, isToday, isWayeb))
        }
        
        // Setup adapter
        calendarRecyclerView.layoutManager = GridLayoutManager(this, 7)
        calendarRecyclerView.adapter = CalendarAdapter(calendarDays)
    }
    
    private fun isWayebDay(calendar: Calendar, day: Int): Boolean {
        // The check works on a clone so that the shared calendar keeps today's date.
        val checkCal = calendar.clone() as Calendar
        checkCal.set(Calendar.DAY_OF_MONTH, day)
        // Only December days can pass 360. A common year reaches 361 on 27 December and a leap
        // year on 26 December.
        return checkCal.get(Calendar.DAY_OF_YEAR) > 360
    }
    
    private fun isLeapYear(year: Int): Boolean {
        // This is the Gregorian rule: 1900 is not a leap year, but 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)
    }
    
    private fun setupBottomNav() {
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_timer -> {
                    // Closes this screen, which reveals whichever activity lies beneath it in the
                    // back stack.
                    finish()
                    true
                }
                R.id.nav_calculator -> {
                    startActivity(Intent(this, LetterCalculatorActivity::class.java))
                    finish()
                    true
                }
                R.id.nav_calendar -> {
                    true
                }
                else -> false
            }
        }
        // Marks the calendar tab as selected. Its branch returns true and does nothing, so
        // choosing the current tab has no effect.
        bottomNavigation.selectedItemId = R.id.nav_calendar
    }
    
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
    
    data class CalendarDay(val day: Int, val isToday: Boolean, val isWayeb: Boolean)
    
    /**
     * Each grid cell is a plain TextView with a fixed height of 200 px, built in code, with seven
     * cells per row set by the GridLayoutManager.
     */
    inner class CalendarAdapter(private val days: List<CalendarDay>) :
        RecyclerView.Adapter<CalendarAdapter.ViewHolder>() {
        
        inner class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val tv = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    200
                )
                gravity = android.view.Gravity.CENTER
                textSize = 18f
                setPadding(8, 16, 8, 16)
            }
            return ViewHolder(tv)
        }
        
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val day = days[position]
            if (day.day == 0) {
                // Holders are recycled, so a blank cell must clear the text and background a
                // previous day left behind.
                holder.textView.text = ""
                holder.textView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            } else {
                holder.textView.text = day.day.toString()
                // Today takes priority over Wayeb, so a current Wayeb day such as 31 December is
                // coloured as today.
                when {
                    day.isToday -> {
                        holder.textView.setBackgroundColor(0xFF9333EA.toInt())
                        holder.textView.setTextColor(0xFFFFFFFF.toInt())
                    }
                    day.isWayeb -> {
                        holder.textView.setBackgroundColor(0xFFEF4444.toInt())
                        holder.textView.setTextColor(0xFFFFFFFF.toInt())
                    }
                    else -> {
                        holder.textView.setBackgroundColor(0xFF374151.toInt())
                        holder.textView.setTextColor(0xFFFFFFFF.toInt())
                    }
                }
                holder.textView.setPadding(8, 16, 8, 16)
            }
        }
        
        override fun getItemCount() = days.size
    }
}
