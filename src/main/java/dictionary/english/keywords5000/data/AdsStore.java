/*
 * Keeps launch and hit counters in the ads and hits tables, each read as a single row with LIMIT
 * 1. Every method builds its own DatabaseHelper with empty copy callbacks, opens it writable, and
 * then either rewrites the first row or inserts a default row when the table is empty. initAds
 * bumps open_app on each call, and getAds reads the row back. saveAds writes banner settings, and
 * incrementHit bumps the video or post counter and reports the new values through a callback
 * before it returns.
 */
package dictionary.english.keywords5000.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dictionary.english.keywords5000.data.database.DatabaseHelper;
import dictionary.english.keywords5000.data.model.Progress;
import dictionary.english.keywords5000.data.model.Stats;

public class AdsStore {

    private Context context;

    public AdsStore(Context context) {
        this.context = context;
    }

    private void ensureAdsRow() {
        DatabaseHelper database = new DatabaseHelper(context, new DatabaseHelper.CopyCallback() {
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
        SQLiteDatabase db = database.getWritableDatabase();

        Stats stats;
        int id, open_app;
        Cursor cursor = db.rawQuery("SELECT id,open_app,open_video,open_banner_footer FROM ads LIMIT 1",
                null);
        // On an empty table moveToFirst is false, so the else branch seeds the first row. Once
        // moveToFirst succeeds, getCount cannot be zero.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            // Columns are read as strings and parsed, so a non-numeric value throws
            // NumberFormatException out of this method.
            id = Integer.parseInt(cursor.getString(0));
            open_app = Integer.parseInt(cursor.getString(1));

            // Example: a row with open_app 4 is rewritten with 5. The last two Stats arguments are
            // fixed at 1, in the positions getAds fills from open_video and open_banner_footer.
            open_app += 1;
            stats = new Stats(id, open_app, 1, 1);
            database.updateAdsSettings(stats);
        } else {
            // The seeded row sets all four Stats fields to 1, while the seed in getAds uses 1, 1,
            // 0, 0.
            stats = new Stats();
            stats.setLevel(1);
            stats.setScore(1);
            stats.setStreak(1);
            stats.setTotal(1);
            database.addAdsSettings(stats);
        }
    }

    /**
     * Each call counts one more app open, or seeds the row on first use.
     */
    public void initAds() {
        ensureAdsRow();
    }

    /**
     * Writes through updateAdsBanner using whatever fields the caller set on stats; nothing is
     * read first.
     */
    public void saveAds(Stats stats) {
        DatabaseHelper database = new DatabaseHelper(context, new DatabaseHelper.CopyCallback() {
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
        database.getWritableDatabase(); // open the database before writing
        database.updateAdsBanner(stats);
    }

    /**
     * type is compared exactly against "video" and "post"; any other value rewrites the row with
     * its counts unchanged. The callback runs on the calling thread before the method returns.
     */
    public void incrementHit(final String type, final ResultCallback<Progress> callback) {
        Progress progress;

        DatabaseHelper database = new DatabaseHelper(context, new DatabaseHelper.CopyCallback() {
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

        SQLiteDatabase db = database.getWritableDatabase();

        int id, video, post;
        Cursor cursor = db.rawQuery("SELECT id,video,post FROM hits LIMIT 1", null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            id = Integer.parseInt(cursor.getString(0));
            video = Integer.parseInt(cursor.getString(1));
            post = Integer.parseInt(cursor.getString(2));

            // Example: video 2, post 7 and type "post" produce Progress(id, 2, 8), which is
            // written back and then reported.
            if (type.equals("video")) {
                video += 1;
            } else if (type.equals("post")) {
                post += 1;
            }

            progress = new Progress(id, video, post);
            database.updateHitsCounter(progress);
        } else {
            // On an empty hits table the callback receives the seeded Progress, with correct,
            // wrong and skipped set to 1.
            progress = new Progress();
            progress.setCorrect(1);
            progress.setWrong(1);
            progress.setSkipped(1);
            database.addHitsCounter(progress);
        }

        callback.onSuccess(progress);

    }

    /**
     * Returns the stored row or, on first use, seeds one and returns those defaults without a
     * second query.
     */
    public Stats getAds() {
        Stats stats;

        DatabaseHelper database = new DatabaseHelper(context, new DatabaseHelper.CopyCallback() {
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
        SQLiteDatabase db = database.getWritableDatabase();

        int id, open_app, open_video, open_banner_footer;
        Cursor cursor = db.rawQuery("SELECT id,open_app,open_video,open_banner_footer FROM ads LIMIT 1", null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            id = Integer.parseInt(cursor.getString(0));
            open_app = Integer.parseInt(cursor.getString(1));
            open_video = Integer.parseInt(cursor.getString(2));
            open_banner_footer = Integer.parseInt(cursor.getString(3));

            // On this path both the cursor and the database are closed before returning. The
            // seeding path below closes only the cursor.
            stats = new Stats(id, open_app, open_video, open_banner_footer);
            cursor.close();
            db.close();
            return stats;
        }
        cursor.close();

        // A first read seeds and returns level 1, score 1, streak 0 and total 0.
        stats = new Stats();
        stats.setLevel(1);
        stats.setScore(1);
        stats.setStreak(0);
        stats.setTotal(0);
        database.addAdsSettings(stats);

        return stats;
    }

}
