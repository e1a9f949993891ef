/*
 * Value holder for one topic-word row; only the word and its code can be read, through getTitle
 * and getWordCode.
 */
package dictionary.english.keywords5000.data.model;

/**
 * One row of topic_word: a word listed under a topic.
 */
public class TopicItem {

    public TopicItem(int id, int wordId, int topicId, String topicName, String word, String code, int status) {
        this.id = id;
        this.wordId = wordId;
        this.topicId = topicId;
        this.topicName = topicName;
        this.word = word;
        this.code = code;
        this.status = status;
    }

    /**
     * wordId, topicId, topicName and status are stored but never returned.
     */
    int id, wordId, topicId, status;
    String topicName, word, code;

    public String getTitle() {
        return word;
    }

    public String getWordCode() {
        return code;
    }
}
