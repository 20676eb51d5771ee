/*
 * Computes letter-value sums for the word being typed and compares them with words saved during
 * this activity's lifetime. Each text change filters the input to letters. calculateWord then
 * assigns each letter a value, derives the total, cross and reduced sums, stores the result in
 * currentCalculation, rebuilds the letter chips and calls updateMatches. The save button adds
 * currentCalculation to savedWords unless that word is already there, then reruns the match
 * search. savedWords belongs to the activity instance, so it starts empty whenever the activity is
 * created anew.
 */
package de.pridara.timer9090

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton

class LetterCalculatorActivity : AppCompatActivity() {

    private lateinit var wordInput: EditText
    private lateinit var resultContainer: LinearLayout
    private lateinit var totalSumText: TextView
    private lateinit var crossSumText: TextView
    private lateinit var reducedSumText: TextView
    private lateinit var letterMappingContainer: LinearLayout
    private lateinit var saveButton: MaterialButton
    private lateinit var matchesRecyclerView: RecyclerView
    private lateinit var bottomNavigation: BottomNavigationView

    // Gespeicherte Wörter für Vergleich
    private val savedWords = mutableListOf<LetterCalculation>()
    /**
     * Holds the result for the last non-empty word; clearing the input does not reset it, so the
     * save button can still store the last word shown.
     */
    private var currentCalculation: LetterCalculation? = null

    /**
     * letters keeps every filtered character in input order with its value, repeated letters
     * included.
     */
    data class LetterCalculation(
        val word: String,
        val totalSum: Int,
        val crossSum: Int,
        val reducedSum: Int,
        val letters: List<Pair<Char, Int>>
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_letter_calculator)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "📝 Buchstabenrechner"

        wordInput = findViewById(R.id.wordInput)
        resultContainer = findViewById(R.id.resultContainer)
        totalSumText = findViewById(R.id.totalSumText)
        crossSumText = findViewById(R.id.crossSumText)
        reducedSumText = findViewById(R.id.reducedSumText)
        letterMappingContainer = findViewById(R.id.letterMappingContainer)
        saveButton = findViewById(R.id.saveButton)
        matchesRecyclerView = findViewById(R.id.matchesRecyclerView)
        bottomNavigation = findViewById(R.id.bottomNavigation)

        matchesRecyclerView.layoutManager = LinearLayoutManager(this)
        /**
         * Starts with an empty adapter so updateMatches can always cast it to MatchesAdapter and
         * swap in data later.
         */
        matchesRecyclerView.adapter = MatchesAdapter(emptyList())

        setupBottomNav()

        // Live-Berechnung beim Tippen
        wordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Uppercasing each letter first lets lowercase input hit the A..Z range and keeps ß
                // one letter; digits, spaces and punctuation are dropped before anything is calculated.
                val word = s.toString().map { it.uppercaseChar() }.filter { it.isLetter() }.joinToString("")
                // An input with no letters, such as "123", only hides the results;
                // currentCalculation and the match list keep their previous contents.
                if (word.isNotEmpty()) {
                    calculateWord(word)
                } else {
                    resultContainer.visibility = View.GONE
                }
            }
        })

        // Speichern-Button
        saveButton.setOnClickListener {
            // Does nothing until a word has been calculated; duplicates are judged by the filtered
            // uppercase word, so "Hallo" and "hallo!" count as the same entry.
            currentCalculation?.let { calc ->
                if (savedWords.none { it.word == calc.word }) {
                    savedWords.add(calc)
                    Toast.makeText(this, "💾 ${calc.word} gespeichert!", Toast.LENGTH_SHORT).show()
                    updateMatches()
                } else {
                    Toast.makeText(this, "⚠️ Wort bereits gespeichert", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun calculateWord(word: String) {
        val letters = word.map { char ->
            char to getLetterValue(char)
        }

        // Example "ABC": 1+2+3 gives a total of 6, so the cross and reduced sums are also 6; "ZZ"
        // gives a total of 52, a cross sum of 7 and a reduced sum of 7.
        val totalSum = letters.sumOf { it.second }
        val crossSum = calculateCrossSum(totalSum)
        val reducedSum = calculateReducedSum(crossSum)

        currentCalculation = LetterCalculation(word, totalSum, crossSum, reducedSum, letters)

        // UI aktualisieren
        resultContainer.visibility = View.VISIBLE
        totalSumText.text = totalSum.toString()
        crossSumText.text = crossSum.toString()
        reducedSumText.text = reducedSum.toString()

        // Buchstaben-Mapping anzeigen
        letterMappingContainer.removeAllViews()
        letters.forEach { (char, value) ->
            val textView = TextView(this).apply {
                text = "$char=$value"
                setPadding(24, 16, 24, 16)
                setBackgroundColor(0xFF374151.toInt())
                setTextColor(0xFFFFFFFF.toInt())
                textSize = 14f
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginEnd = 16
                    bottomMargin = 16
                }
            }
            letterMappingContainer.addView(textView)
        }

        updateMatches()
    }

    private fun updateMatches() {
        val current = currentCalculation ?: return
        // A saved entry matches when its total or its reduced sum equals the current one; the
        // current word is excluded so that it does not list itself after saving, and the results
        // are ordered by highest total first.
        val matches = savedWords.filter { saved ->
            saved.word != current.word && (
                saved.totalSum == current.totalSum ||
                saved.reducedSum == current.reducedSum
            )
        }.sortedByDescending { it.totalSum }

        (matchesRecyclerView.adapter as MatchesAdapter).updateData(matches)
    }

    /**
     * Adds the decimal digits in a single pass: 52 gives 5+2=7, while 199 gives 19, which can
     * still be above 9; totals are never negative because letter values are 0..26.
     */
    private fun calculateCrossSum(number: Int): Int {
        return number.toString().map { it.digitToInt() }.sum()
    }

    /**
     * Repeats the digit sum until one digit remains, for example 19 → 10 → 1; a value of 0 stays
     * 0.
     */
    private fun calculateReducedSum(crossSum: Int): Int {
        var sum = crossSum
        while (sum > 9) {
            sum = sum.toString().map { it.digitToInt() }.sum()
        }
        return sum
    }

    /**
     * A..Z count by alphabet position (code 65 for 'A' minus 64 gives 1, 'Z' gives 26); Ä, Ö and Ü
     * take the value of their base letter and ß that of S; any other letter, such as É, counts 0
     * but still appears in the mapping.
     */
    private fun getLetterValue(letter: Char): Int {
        return when (letter) {
            in 'A'..'Z' -> letter.code - 64
            'Ä' -> 1
            'Ö' -> 15
            'Ü' -> 21
            'ß' -> 19
            else -> 0
        }
    }

    private fun setupBottomNav() {
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Finishing returns to whatever activity started this one.
                R.id.nav_timer -> { finish(); true }
                R.id.nav_calculator -> true
                R.id.nav_calendar -> {
                    // This activity is finished after starting CalendarActivity, so Back from the
                    // calendar does not return here.
                    startActivity(Intent(this, CalendarActivity::class.java))
                    finish()
                    true
                }
                else -> false
            }
        }
        // Marks the calculator tab as selected; its branch only returns true, so this causes no
        // navigation.
        bottomNavigation.selectedItemId = R.id.nav_calculator
    }

    /**
     * The Up arrow behaves like the timer tab and simply finishes the activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    // RecyclerView Adapter für Übereinstimmungen
    inner class MatchesAdapter(
        private var matches: List<LetterCalculation>
    ) : RecyclerView.Adapter<MatchesAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val wordText: TextView = view.findViewById(R.id.matchWordText)
            val sumsText: TextView = view.findViewById(R.id.matchSumsText)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_match, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val match = matches[position]
            holder.wordText.text = match.word
            // Shows the total, cross and reduced sums in that order.
            holder.sumsText.text = "∑${match.totalSum} · ⨁${match.crossSum} · ↓${match.reducedSum}"
        }

        override fun getItemCount() = matches.size

        /**
         * Replaces the whole list and redraws every row; this runs on each keystroke that leaves
         * at least one letter and on each save.
         */
        fun updateData(newMatches: List<LetterCalculation>) {
            matches = newMatches
            notifyDataSetChanged()
        }
    }
}
