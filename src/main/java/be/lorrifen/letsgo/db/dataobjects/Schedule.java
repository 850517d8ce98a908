/*
 * Stores weekly opening ranges in minutes, one WeekDay for each day from 1 (Monday) to 7 (Sunday).
 * Each WeekDay keeps its ranges in a TreeSet ordered by DayRange.compareTo, so getRangesForDay
 * returns them by start time, then by end time. Every public method that takes a day checks the
 * 1..7 range and throws IllegalArgumentException outside it.
 */
package be.lorrifen.letsgo.db.dataobjects;

import java.io.Serializable;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class Schedule implements Serializable {

    private WeekDay[] days;

    public class DayRange implements Comparable<DayRange>, Serializable {

        private int start;
        private int end;

        private DayRange(int start, int end) {
            // Both values are reduced modulo 1440, so 1500 becomes 60 and an end of 1440 becomes
            // 0, which gives start >= end. Negative inputs stay negative because Java's % keeps
            // the sign.
            this.start = start % 1440;
            this.end = end % 1440;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        /**
         * Compares this dayrange to another one.
         *
         * Valid dayranges are ordered by start, then by end; they are the same only if
         * both start and end are equal. An invalid dayrange (start >= end) sorts after
         * the other one.
         * @param another The dayrange to compare to this one
         * @return See method description.
         */
        @Override
        public int compareTo(DayRange another) {
            // Because an invalid range never compares as 0, the TreeSet keeps every copy of an
            // invalid range, while valid duplicates collapse into one.
            if (start >= end) {
                return 1;
            }
            if (another.start >= another.end) {
                return -1;
            }

            if (start <= another.start) {
                if (start < another.start) {
                    return -1;
                } else if (end > another.end) {
                    return 1;
                } else if (end < another.end) {
                    return -1;
                } else {
                    return 0;
                }
            } else { // start > another.start
                return 1;
            }
        }
    }

    private class WeekDay implements Serializable {
        private int day;
        /**
         * The TreeSet uses compareTo for equality, so inserting the same valid start and end twice
         * stores it once.
         */
        private SortedSet<DayRange> ranges;

        private WeekDay(int day) {
            this.day = day;
            ranges = new TreeSet<>();
        }

        private boolean hasData() {
            return !ranges.isEmpty();
        }

        private void addRange(int start, int end) {
            ranges.add(new DayRange(start, end));
        }

        /**
         * Returns the live set, so changes made by the caller alter this schedule.
         */
        private Set<DayRange> getRanges() {
            return ranges;
        }

    }

    public Schedule() {
        days = new WeekDay[8];  // days indexed from 1 (monday) to 7 (sunday)
        for (int i=1; i<=7; i++) {
            days[i] = new WeekDay(i);
        }
    }

    /**
     * True if at least one of the seven days holds a range.
     */
    public boolean hasData() {
        for (int i=1; i<=7; i++) {
            if (days[i].hasData()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasData(int day) {
        if (day<1 || day>7) {
            throw new IllegalArgumentException("Day must be between 1 (monday) and 7 (sunday)");
        }
        return days[day].hasData();
    }

    public void insertRange(int day, int start, int end) {
        if (day<1 || day>7) {
            throw new IllegalArgumentException("Day must be between 1 (monday) and 7 (sunday)");
        }
        days[day].addRange(start, end);
    }

    public Set<DayRange> getRangesForDay(int day) {
        if (day<1 || day>7) {
            throw new IllegalArgumentException("Day must be between 1 (monday) and 7 (sunday)");
        }
        return days[day].getRanges();
    }
}
