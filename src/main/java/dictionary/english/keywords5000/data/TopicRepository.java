package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.StringHelper;

import java.util.ArrayList;

/**
 * Loads the topic list synchronously through its own DatabaseHelper.
 */
public class TopicRepository extends BaseRepository {
    private Context context;

    public TopicRepository(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns every topic row. The query has no ORDER BY, so the order is whatever SQLite returns.
     */
    public void loadTopics(ResultCallback<ArrayList<Topic>> callback) {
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
        ArrayList<Topic> dataList = new ArrayList<>();
        String query = "SELECT id,name,code,word FROM topic";
        Cursor result = db.rawQuery(query,null);
        result.moveToFirst();
        while (!result.isAfterLast()) {

            int id = Integer.parseInt(result.getString(0));
            String name = result.getString(1);
            String code = result.getString(2);
            String word = result.getString(3);

            // Decode errors are caught per row, so the failing field keeps its stored text and the
            // loop goes on to the next row.
            try {
                name = StringHelper.decode(name, Constants.apiKey);
                code = StringHelper.decode(code, Constants.apiKey);
                word = StringHelper.decode(word, Constants.apiKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The last Topic argument is always 0 here.
            Topic topic = new Topic(id,name,code,word,0);
            dataList.add(topic);

            result.moveToNext();

        }
        result.close();
        db.close();
        callback.onSuccess(dataList);
    }

}
