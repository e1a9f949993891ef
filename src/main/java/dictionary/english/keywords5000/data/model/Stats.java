/*
 * Serializable snapshot of level, score, streak and total, with a getter and a setter for each;
 * nothing links the four values, so setting one never updates another.
 */
package dictionary.english.keywords5000.data.model;

import java.io.Serializable;

public class Stats implements Serializable {

    public Stats() {

    }

    public Stats(int level, int score, int streak, int total) {
        this.level = level;
        this.score = score;
        this.streak = streak;
        this.total = total;

    }

    /**
     * All four start at 0 when the no-argument constructor is used.
     */
    int level, score, streak, total;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getStreak() {
        return streak;
    }

    public void setStreak(int streak) {
        this.streak = streak;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
