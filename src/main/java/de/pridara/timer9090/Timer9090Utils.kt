/*
 * Converts local wall-clock time into a day of 10 hours, each of 90 minutes of 90 seconds, and
 * derives display data from it. getEasyTimeParts reads the clock; formatEasyTime and
 * getMillisUntilNext both work on its result, and the latter turns an easy-time gap back into real
 * milliseconds. getHourInfo and getHourColorInt map an hour index 0–9 to a label, emoji and one
 * shared palette, as hex text or as an ARGB int, with grey for any other index.
 */
package de.pridara.timer9090

import java.util.Calendar

object Timer9090Utils {

    // The 10 × 90 × 90 easy seconds of an easy day span the 86400 real seconds of a day.
    private const val REAL_SEC_PER_EASY_SEC = 86400.0 / 81000.0
    private const val EASY_MINUTES_PER_HOUR = 90
    private const val HOURS_PER_DAY = 10

    data class EasyTime(
        val hours: Int,
        val minutes: Int,
        val seconds: Int,
        val fraction: Double
    )

    data class HourInfo(
        val name: String,
        val emoji: String,
        val colorHex: String
    )

    fun getEasyTimeParts(): EasyTime {
        val now = Calendar.getInstance()
        val h = now.get(Calendar.HOUR_OF_DAY)
        val m = now.get(Calendar.MINUTE)
        val s = now.get(Calendar.SECOND)
        val ms = now.get(Calendar.MILLISECOND)

        /**
         * Real seconds since local midnight, in the range 0 to below 86400.
         */
        val totalSec = h * 3600.0 + m * 60.0 + s + ms / 1000.0
        /**
         * Example: 12:00:00 gives 43200 / 1.0667 = 40500 easy seconds.
         */
        val easyTotal = totalSec / REAL_SEC_PER_EASY_SEC
        // Eine Easy-Minute hat 90 Sekunden
        val currentHour = (easyTotal / (EASY_MINUTES_PER_HOUR * 90.0)).toInt() % HOURS_PER_DAY
        /**
         * Despite the name, this is the easy seconds elapsed within the current hour (0 to
         * 8099.99…).
         */
        val minutesInHour = easyTotal % (EASY_MINUTES_PER_HOUR * 90.0)
        val currentMinute = (minutesInHour / 90.0).toInt()
        val secondsInMinute = minutesInHour % 90.0
        val currentSecond = secondsInMinute.toInt()
        /**
         * The sub-second rest, in the range [0, 1).
         */
        val fraction = secondsInMinute - currentSecond

        return EasyTime(currentHour, currentMinute, currentSecond, fraction)
    }

    fun formatEasyTime(time: EasyTime): String {
        // Hours are not padded, e.g. 3:07:05. Formatting uses the default locale.
        return String.format("%d:%02d:%02d", time.hours, time.minutes, time.seconds)
    }

    fun getHourInfo(hour: Int): HourInfo {
        return when (hour) {
            0 -> HourInfo("Mitternacht", "🌙", "#9333EA")
            1 -> HourInfo("Tiefnacht", "😴", "#7C3AED")
            2 -> HourInfo("Frühdämmerung", "🌅", "#2563EB")
            3 -> HourInfo("Morgen", "☀️", "#3B82F6")
            4 -> HourInfo("Vormittag", "💪", "#16A34A")
            5 -> HourInfo("Mittag", "🌞", "#22C55E")
            6 -> HourInfo("Nachmittag", "☕", "#EAB308")
            7 -> HourInfo("Abend", "🌆", "#EA580C")
            8 -> HourInfo("Spätabend", "🌃", "#DC2626")
            9 -> HourInfo("Spätnacht", "🌌", "#EF4444")
            else -> HourInfo("Unbekannt", "❓", "#6B7280")
        }
    }

    fun getMillisUntilNext(targetMinute: Int): Long {
        val current = getEasyTimeParts()
        // Easy minutes since midnight, 0–899.
        val currentMinutesOfDay = (current.hours * EASY_MINUTES_PER_HOUR + current.minutes).toDouble()
        val currentSecondsWithinMinute = current.seconds + current.fraction
        // Any targetMinute other than 0 is treated as minute 45.
        val targetHour = if (targetMinute == 0) {
            // Always the next hour: at an exact full hour, this hour's alarm is the one firing.
            (current.hours + 1) % HOURS_PER_DAY
        } else {
            // From minute 45 on, including exactly 45, this hour's mark counts as passed, so the
            // next hour's 45 is chosen.
            if (current.minutes < 45) current.hours else (current.hours + 1) % HOURS_PER_DAY
        }
        // Ziel ist entweder die volle Stunde oder Minute 45
        val targetMinutesOfDay = (targetHour * EASY_MINUTES_PER_HOUR + if (targetMinute == 0) 0 else 45).toDouble()
        // If the target is not later today, add one 10-hour cycle (900 minutes). Example: at
        // 9:50:00 the minute-45 target is 0:45, so 945 − 860 = 85 minutes, or 7650 easy seconds.
        val target = if (targetMinutesOfDay <= currentMinutesOfDay) targetMinutesOfDay + HOURS_PER_DAY * EASY_MINUTES_PER_HOUR else targetMinutesOfDay
        // The gap in easy seconds, including the current fraction, so it is always positive.
        val diffEasySeconds = target * 90.0 - (currentMinutesOfDay * 90.0 + currentSecondsWithinMinute)
        // Example: 90 easy seconds × 1.0667 × 1000 = 96000 ms. The result is truncated.
        return (diffEasySeconds * REAL_SEC_PER_EASY_SEC * 1000).toLong()
    }

    fun getHourColorInt(hour: Int): Int {
        return when (hour) {
            // The literals exceed the Int range, so they are Longs. toInt() keeps the low 32 bits,
            // which form an ARGB value with full alpha in the same colours as getHourInfo.
            0 -> 0xFF9333EA.toInt()
            1 -> 0xFF7C3AED.toInt()
            2 -> 0xFF2563EB.toInt()
            3 -> 0xFF3B82F6.toInt()
            4 -> 0xFF16A34A.toInt()
            5 -> 0xFF22C55E.toInt()
            6 -> 0xFFEAB308.toInt()
            7 -> 0xFFEA580C.toInt()
            8 -> 0xFFDC2626.toInt()
            9 -> 0xFFEF4444.toInt()
            else -> 0xFF6B7280.toInt()
        }
    }
}
