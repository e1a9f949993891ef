/*
 * Reads word, category-list and example-sentence data from the app's SQLite database and hands
 * each result to a ResultCallback before the method returns. Category lists and their sentences
 * come from one table picked by Category.getId(). That table's coded columns are passed through
 * StringHelper.decode with Constants.backupKey, while word rows use Constants.apiKey.
 * loadCategoryWords builds ExampleSet objects that have no sentences. loadExamples later fills one
 * of them from the JSON in the data column of the same table, so it needs a set whose id came from
 * that category.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Category;
import dictionary.english.keywords5000.data.model.ExampleSentence;
import dictionary.english.keywords5000.data.model.ExampleSet;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryRepository {
    /**
     * Used to build DatabaseHelper instances on each call.
     */
    private Context context;

    public CategoryRepository(Context context) {
        this.context = context;
    }

    /**
     * Same lookup as WordRepository.loadWordById. The callback gets null when no row matches.
     */
    public void loadWordById(int id, ResultCallback<Word> callback) {
        // A fresh DatabaseHelper is built per call with a CopyCallback whose three hooks do
        // nothing, so no copy progress is reported from here.
        DatabaseHelper databaseHelper = new DatabaseHelper(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {

            }

            @Override
            public void onCopyProgress(int progressInPercent) {

            }

            @Override
            public void onCopyFinished() {

            }
        });

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String query = "SELECT id,word,spelling,bre,ame,status,code,type FROM word WHERE id = "+id+" LIMIT 1";
        Cursor result = db.rawQuery(query,null);
        boolean success = result.moveToFirst();
        if (success == false || result.getCount() == 0) {
            callback.onSuccess(null);
        } else {
            // Numbers are stored as text and parsed outside the try, so a non-numeric id or status
            // throws out of the method and the callback never runs.
            int word_id = Integer.parseInt(result.getString(0));
            String word = result.getString(1);
            String spelling = result.getString(2);
            String bre = result.getString(3);
            String ame = result.getString(4);
            int status = Integer.parseInt(result.getString(5));
            String code = result.getString(6);
            String type = result.getString(7);

            // All five decodes share one try. If, say, bre fails, then bre, ame, code and type
            // stay as read from the table, while spelling is already decoded.
            try {
                spelling = StringHelper.decode(spelling, Constants.apiKey);
                bre = StringHelper.decode(bre, Constants.apiKey);
                ame = StringHelper.decode(ame, Constants.apiKey);
                code = StringHelper.decode(code, Constants.apiKey);
                type = StringHelper.decode(type, Constants.apiKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only id, word, code, type, spelling, bre, ame and status are filled; the other
            // string slots get empty strings. The word column is used without decoding.
            Word wordObj = new Word(word_id,word,code,type,"",spelling,bre,ame,"","","","","","",status);
            callback.onSuccess(wordObj);
        }
    }

    public void loadCategoryWords(Category category, ResultCallback<ArrayList<ExampleSet>> callback) {
        // Uses DatabaseHelper.getInstance rather than a new helper, and closes the database it
        // returns at the end.
        SQLiteDatabase db = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {
            }

            @Override
            public void onCopyProgress(int progressInPercent) {
            }

            @Override
            public void onCopyFinished() {
            }
        }).getWritableDatabase();
        // Category ids 1 to 6 each pick a table; any other id, such as 0 or 9, falls back to
        // top_1500_nouns, the same table as id 1.
        String table = "top_1500_nouns";
        if (category.getId() == 1) {
            table = "top_1500_nouns";
        } else if (category.getId() == 2) {
            table = "top_1000_verbs";
        } else if (category.getId() == 3) {
            table = "top_500_adjectives";
        } else if (category.getId() == 4) {
            table = "top_250_adverbs";
        } else if (category.getId() == 5) {
            table = "top_60_pronouns";
        } else if (category.getId() == 6) {
            table = "top_50_prepositions";
        }
        ArrayList<ExampleSet> exampleSetList = new ArrayList();
        // Rows are read in ascending id, which is the order of the returned list.
        String query = "SELECT id,word,wid,frequency,type,isa FROM "+table+" ORDER BY id ASC";
        Cursor result = db.rawQuery(query,null);
        result.moveToFirst();

        // One try wraps the whole loop. A failed parse or decode on, say, the tenth row stops
        // reading there, and the nine sets already built are still delivered.
        try {
            while (!result.isAfterLast()) {
                int exampleId = Integer.parseInt(result.getString(0));
                String exampleWord = result.getString(1);
                String exampleCode = result.getString(2);
                String exampleFrequency = result.getString(3);
                String exampleTypeId = result.getString(4);
                int isa = Integer.parseInt(result.getString(5));

                // These tables use Constants.backupKey, not the apiKey used for word rows.
                exampleWord = StringHelper.decode(exampleWord, Constants.backupKey);
                exampleCode = StringHelper.decode(exampleCode, Constants.backupKey);
                exampleFrequency = StringHelper.decode(exampleFrequency, Constants.backupKey);
                exampleTypeId = StringHelper.decode(exampleTypeId, Constants.backupKey);
                // The decoded wid column becomes the set's numeric word id; a decoded value that
                // is not a number ends the loop as described above.
                int wordId = Integer.parseInt(exampleCode);

                // The sentence list is null here; loadExamples fills it later.
                ExampleSet exampleObj = new ExampleSet(exampleId,exampleWord,wordId,exampleFrequency,exampleTypeId,null,isa);
                exampleSetList.add(exampleObj);

                result.moveToNext();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing happens before the callback, which still runs when the table is empty and then
        // receives an empty list.
        result.close();
        db.close();
        callback.onSuccess(exampleSetList);
    }

    public void loadExamples(Category category, ExampleSet exampleSet, ResultCallback<ExampleSet> callback) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {
            }

            @Override
            public void onCopyProgress(int progressInPercent) {
            }

            @Override
            public void onCopyFinished() {
            }
        }).getWritableDatabase();
        String table = "top_1500_nouns";
        if (category.getId() == 1) {
            table = "top_1500_nouns";
        } else if (category.getId() == 2) {
            table = "top_1000_verbs";
        } else if (category.getId() == 3) {
            table = "top_500_adjectives";
        } else if (category.getId() == 4) {
            table = "top_250_adverbs";
        } else if (category.getId() == 5) {
            table = "top_60_pronouns";
        } else if (category.getId() == 6) {
            table = "top_50_prepositions";
        }
        ArrayList<ExampleSentence> eList = new ArrayList<>();
        // Uses the same table mapping as loadCategoryWords, and the row is found by the set's id.
        String query = "SELECT data FROM "+table+" WHERE id = " + exampleSet.getId() + " LIMIT 1";
        Cursor result = db.rawQuery(query,null);

        boolean success = result.moveToFirst();
        // With no matching row, the set still gets an empty list rather than null.
        if (success == true && result.getCount() != 0) {
            String data = result.getString(0);
            try {
                // data holds a JSON array of objects with text, mp3 and status. status is read as
                // a string and parsed, so "1" and 1 both give 1.
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject e = array.getJSONObject(i);
                    String text = e.getString("text");
                    String mp3 = e.getString("mp3");
                    // A JSON or number failure at element i keeps the sentences before i and drops
                    // the rest.
                    int status = Integer.parseInt(e.getString("status"));
                    ExampleSentence sentence = new ExampleSentence(text,mp3,status);
                    eList.add(sentence);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The passed-in set is changed in place and is also the object handed to the callback.
        exampleSet.setExamples(eList);
        result.close();
        db.close();
        callback.onSuccess(exampleSet);
    }

}
