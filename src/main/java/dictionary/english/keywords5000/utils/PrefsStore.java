/*
 * Static getters and setters over SharedPreferences, each tied to a named preferences file and
 * key. A getter's default is what callers see before anything has been saved. Every save uses
 * commit, which writes synchronously and blocks the caller until the value is stored. Some files
 * hold several values: LIMIT_COLLOCATIONS keeps four limits under separate keys, LIMIT_PAGE keeps
 * a boolean and an int, and ACCESS_TOKEN keeps a JSON string that getAccessToken parses. The file
 * and key strings must match exactly between each save and its get.
 */
package dictionary.english.keywords5000.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsStore {
    /**
     * Returns "" when nothing is saved, which makes getAccessToken fail to parse and return "".
     */
    public static String getAccessData(Context context) {
        SharedPreferences accessTokenSettings = context.getSharedPreferences("ACCESS_TOKEN", Context.MODE_PRIVATE);
        String response = accessTokenSettings.getString("data", "");

        return response;
    }

    /**
     * Saved under "size" in CONTENT, which getContentSize reads with a default of 100.
     */
    public static void saveContentSize(Context context, int size) {
        SharedPreferences notificationsSwitchSettings = context.getSharedPreferences("CONTENT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notificationsSwitchSettings.edit();
        editor.putInt("size", size);
        editor.commit();
    }

    /**
     * The whole JSON string is replaced, not merged with earlier data.
     */
    public static void saveAccessData(Context context, String data) {
        SharedPreferences notificationsSwitchSettings = context.getSharedPreferences("ACCESS_TOKEN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notificationsSwitchSettings.edit();
        editor.putString("data", data);
        editor.commit();
    }

    /**
     * Both languages are written in one commit so they change together; getTransLanguages falls
     * back to "en" and "th".
     */
    public static void saveTransSwitch(Context context, String source, String translate) {
        SharedPreferences notificationsSwitchSettings = context.getSharedPreferences("TRANS_SWITCH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notificationsSwitchSettings.edit();
        editor.putString("source", source);
        editor.putString("translate", translate);
        editor.commit();
    }


    /**
     * A new map is built on each call, always with exactly the keys "source" and "translate".
     */
    public static HashMap<String, String> getTransLanguages(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        SharedPreferences notificationsSwitchSettings = context.getSharedPreferences("TRANS_SWITCH", Context.MODE_PRIVATE);
        String source = notificationsSwitchSettings.getString("source", "en");
        String translate = notificationsSwitchSettings.getString("translate", "th");
        map.put("source", source);
        map.put("translate", translate);
        return map;
    }

    public static void saveNotificationSwitch(Context con, boolean enabled) {
        SharedPreferences notificationsSwitchSettings = con.getSharedPreferences("NOTIFICATIONS_SWITCH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notificationsSwitchSettings.edit();
        editor.putBoolean("switch", enabled);
        editor.commit();
    }

    public static boolean getNotificationSwitch(Context con) {
        SharedPreferences notificationsSwitchSettings = con.getSharedPreferences("NOTIFICATIONS_SWITCH", Context.MODE_PRIVATE);
        // The default is true, so notifications count as on until false is saved.
        return notificationsSwitchSettings.getBoolean("switch", true);
    }


    public static void saveOnlineStatus(Context con, boolean trusty) {
        SharedPreferences networkStatus = con.getSharedPreferences("PTTT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = networkStatus.edit();
        // The value goes to file PTTT under key tructuyen.
        editor.putBoolean("tructuyen", trusty);
        editor.commit();
    }

    public static void saveOfflineFlag(Context con, boolean offline, String type) {
        SharedPreferences network = con.getSharedPreferences("DATA_OFLLINE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = network.edit();
        // The type string is the key, so each type keeps its own flag. isOfflineFlag reads the
        // same file and returns false for any type never saved.
        editor.putBoolean(type, offline);
        editor.commit();
    }


    public static boolean isOfflineFlag(Context con, String type) {
        SharedPreferences notificationsSwitchSettings = con.getSharedPreferences("DATA_OFLLINE", Context.MODE_PRIVATE);
        return notificationsSwitchSettings.getBoolean(type, false);
    }

 /*
  * Theme
*/

    public static void saveThemeColor(Context con, String color) {
        SharedPreferences networkStatus = con.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = networkStatus.edit();
        editor.putString("color", color);
        editor.commit();
    }

    public static String getThemeColor(Context con) {
        SharedPreferences networkStatus = con.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        // The default color string is returned until a theme color is saved.
        return networkStatus.getString("color", "#1d8ff0");
    }

    public static void saveHomeType(Context con, String type) {
        SharedPreferences homeStatus = con.getSharedPreferences("HOME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = homeStatus.edit();
        editor.putString("type", type);
        editor.commit();
    }

    public static String getHomeType(Context con) {
        SharedPreferences networkStatus = con.getSharedPreferences("HOME", Context.MODE_PRIVATE);
        // Falls back to "topword" when no home type has been saved.
        return networkStatus.getString("type", "topword");
    }


    //DATABASE STATUS
    public static void saveDbStatus(Context context, boolean dbStatus) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("status", dbStatus);
        editor.commit();
    }

    public static boolean isDbReady(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
        // false until saveDbStatus(true) runs, so the database counts as not ready on a fresh
        // install.
        return sharedPreferences.getBoolean("status", false);
    }


    public static void saveType(Context context, String type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("TYPE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("status", type);
        editor.commit();
    }

    public static String getType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("TYPE", Context.MODE_PRIVATE);
        // The string is stored under key "status" in file TYPE and defaults to "start".
        return sharedPreferences.getString("status", "start");
    }

    public static void saveTabType(Context context, boolean tabType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("TAB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("type", tabType);
        editor.commit();
    }

    public static boolean getTabType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("TAB", Context.MODE_PRIVATE);
        // Defaults to true until a tab type is saved.
        return sharedPreferences.getBoolean("type", true);
    }

    public static void saveCollocationLimit(Context context, int limit) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_COLLOCATIONS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The collocation limit uses key "limit". The culture, oxford and thesaurus limits share
        // this file under their own keys, so saving one leaves the others unchanged.
        editor.putInt("limit", limit);
        editor.commit();
    }


    public static void saveCultureLimit(Context context, int limit) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_COLLOCATIONS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("culture", limit);
        editor.commit();
    }

    public static void saveOxfordLimit(Context context, int limit) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_COLLOCATIONS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("oxford", limit);
        editor.commit();
    }

    public static void saveThesaurusLimit(Context context, int limit) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_COLLOCATIONS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("thesaurus", limit);

        editor.commit();
    }

    public static int getCollocationLimit(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_COLLOCATIONS", Context.MODE_PRIVATE);
        // All four limit getters default to 1 when nothing has been saved.
        return sharedPreferences.getInt("limit", 1);
    }

    public static int getCultureLimit(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_COLLOCATIONS", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("culture", 1);
    }

    public static int getOxfordLimit(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_COLLOCATIONS", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("oxford", 1);
    }

    public static int getThesaurusLimit(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_COLLOCATIONS", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("thesaurus", 1);
    }

    public static void saveFirstLoadPackage(Context context, String packageName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FIRST_LOAD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("package_name", packageName);
        editor.commit();
    }

    public static String getFirstLoadPackage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FIRST_LOAD", Context.MODE_PRIVATE);
        // Returns "" until a package name has been saved.
        return sharedPreferences.getString("package_name", "");
    }

    /**
     * The parameter named limit is the Context, and page is the stored boolean.
     */
    public static void saveLimitPage(Context limit, boolean page) {
        SharedPreferences sharedPreferences = limit.getSharedPreferences("LIMIT_PAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("limit_page", page);
        editor.commit();
    }

    public static boolean getLimitPage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_PAGE", Context.MODE_PRIVATE);
        // Defaults to true. It shares the LIMIT_PAGE file with limit_pronun, whose getter defaults
        // to 0.
        return sharedPreferences.getBoolean("limit_page", true);
    }


    public static void saveLimitPronun(Context context, int limit) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_PAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("limit_pronun", limit);
        editor.commit();
    }

    public static int getLimitPronun(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LIMIT_PAGE", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("limit_pronun", 0);
    }


    public static void saveLanguage(Context context, String lang) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LANG_SWITCH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.commit();
    }

    public static String getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LANG_SWITCH", Context.MODE_PRIVATE);
        // Falls back to "english-longman" when no language has been saved.
        return sharedPreferences.getString("lang", "english-longman");

    }

    public static int getContentSize(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("CONTENT", Context.MODE_PRIVATE);
        // Defaults to 100 until saveContentSize is called.
        return sharedPreferences.getInt("size", 100);

    }



    /**
     * Parses the stored access data as JSON and returns its access_token string. Empty data,
     * malformed JSON or a missing key throws JSONException, which is logged, and "" is returned.
     */
    public static String getAccessToken(Context context){
        String accessData=getAccessData(context);
        try {
            JSONObject json = new JSONObject(accessData);
            return  json.getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  "";
    }
}
