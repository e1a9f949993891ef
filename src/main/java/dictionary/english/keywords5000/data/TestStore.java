/*
 * Reads test categories and units from the local database. loadCategories returns the categories
 * whose parent_id equals the given category's id, and loadUnits returns the units filed under that
 * category as Lesson objects. Encoded text columns pass through StringHelper.decode with
 * Constants.apiKey, and each method hands its list to the callback before returning.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Lesson;
import dictionary.english.keywords5000.data.model.TestCategory;
import dictionary.english.keywords5000.utils.Constants;
import dictionary.english.keywords5000.utils.StringHelper;

import java.util.ArrayList;

// Test store
public class TestStore {
    private Context context;

    public TestStore(Context context) {
        this.context = context;
    }

    // load categories
    public void loadCategories(TestCategory category, ResultCallback<ArrayList<TestCategory>> callback) {
        ArrayList<TestCategory> categories = new ArrayList<TestCategory>();

        DatabaseHelper helper = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {
                // nothing to do
            }

            @Override
            public void onCopyProgress(int progress) {
                // nothing to do
            }

            @Override
            public void onCopyFinished() {
                // nothing to do
            }
        });
        SQLiteDatabase db = helper.getWritableDatabase();

        // Only direct children are returned: a category with id 3 yields rows with parent_id 3,
        // not their own children.
        Cursor cursor = db.rawQuery("SELECT id,name,code,parent_id FROM test_category WHERE parent_id = " +
                category.getId(), null);
        // An empty result skips the loop and delivers an empty list.
        cursor.moveToFirst();

        int id, parent_id;
        String name, code, encName;

        try {
            while (!cursor.isAfterLast()) {
                id = Integer.parseInt(cursor.getString(0));
                encName = cursor.getString(1);
                // code is kept as stored, while name is decoded below.
                code = cursor.getString(2);
                parent_id = Integer.parseInt(cursor.getString(3));

                name = StringHelper.decode(encName, Constants.apiKey);
                categories.add(new TestCategory(id, name, code, parent_id));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            // A parse or decode failure ends the loop, but categories read before it are still
            // returned.
            ex.printStackTrace();
        }
        cursor.close();

        db.close();

        callback.onSuccess(categories);
    }

    // load units
    public void loadUnits(TestCategory category, ResultCallback<ArrayList<Lesson>> callback) {
        ArrayList<Lesson> lessons = new ArrayList<Lesson>();

        DatabaseHelper helper = DatabaseHelper.getInstance(context, new DatabaseHelper.CopyCallback() {
            @Override
            public void onCopyStart() {
                // nothing to do
            }

            @Override
            public void onCopyProgress(int progress) {
                // nothing to do
            }

            @Override
            public void onCopyFinished() {
                // nothing to do
            }
        });
        SQLiteDatabase db = helper.getWritableDatabase();

        // Units are matched on category_id. The id is an int, so the concatenated SQL stays
        // numeric.
        Cursor cursor = db.rawQuery("SELECT id,category_id,title,code,content,type,score FROM test_unit WHERE category_id = " +
                category.getId(), null);
        cursor.moveToFirst();

        try {
            while (!cursor.isAfterLast()) {
                int id = Integer.parseInt(cursor.getString(0));
                int category_id = Integer.parseInt(cursor.getString(1));
                String encTitle = cursor.getString(2);
                String encCode = cursor.getString(3);
                String encContent = cursor.getString(4);
                // type and score stay raw strings, while title, code and content are decoded.
                String type = cursor.getString(5);
                String score = cursor.getString(6);

                String title = StringHelper.decode(encTitle, Constants.apiKey);
                String code = StringHelper.decode(encCode, Constants.apiKey);
                String content = StringHelper.decode(encContent, Constants.apiKey);

                // Each Lesson gets the category object passed in, not one rebuilt from
                // category_id, and false as its last argument.
                lessons.add(new Lesson(id, category, title, code, content, type, score, false));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cursor.close();

        db.close();

        // Delivered synchronously after the cursor and database are closed, and possibly partial
        // if the loop threw.
        callback.onSuccess(lessons);
    }
}
