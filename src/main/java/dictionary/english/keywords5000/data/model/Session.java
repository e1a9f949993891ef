/*
 * Read-only record that ties one Lesson2 to a Word, a Thesaurus, a Collocation and a Culture, plus
 * a label and a points value; the full constructor fixes every field. Unlike the other model
 * classes, it does not implement Serializable.
 */
package dictionary.english.keywords5000.data.model;

public class Session {

    public Session() {

    }

    public Session(int id, Lesson2 lesson, Word item, Thesaurus group, Collocation option, Culture outcome, String label, int points) {
        this.id = id;
        this.lesson = lesson;
        this.item = item;
        this.group = group;
        this.option = option;
        this.outcome = outcome;

        this.label = label;
        this.points = points;
    }

    /**
     * The fields are package-private, so classes in this package can read or write them directly
     * without the getters.
     */
    int id;
    Lesson2 lesson;
    Word item;
    Thesaurus group;
    Collocation option;
    Culture outcome;
    String label;
    int points;

    public int getId() {
        return id;
    }

    public Lesson2 getLesson() {
        return lesson;
    }

    public Word getItem() {
        return item;
    }

    public Thesaurus getGroup() {
        return group;
    }

    public Collocation getOption() {
        return option;
    }

    public Culture getOutcome() {
        return outcome;
    }

    public String getLabel() {
        return label;
    }

    public int getPoints() {
        return points;
    }
}
