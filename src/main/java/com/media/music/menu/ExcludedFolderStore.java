/*
 * Keeps a list of excluded folder paths as one JSON array string in shared preferences under a
 * single key. Each add or remove reads the whole string, parses it, changes it and writes it back.
 * Reading parses the same string into a list of strings. A missing value reads as the default
 * "[]", that is, an empty list.
 */
package com.media.music.menu;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExcludedFolderStore {
    /**
     * Appends without looking for an existing entry, so adding the same path twice stores it
     * twice. If the stored string does not parse as a JSON array, the error is logged and nothing
     * is written.
     */
    public static void addExcludedFolder(Context context, String folderPath) {
        if (context != null && folderPath != null) {
            String jsonString = SharedPreference.getString(context, "com.media.music.mp3.musicplayerEXCLUDE_FOLDERS", "[]");
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                jsonArray.put(folderPath);
                SharedPreference.setString(context, "com.media.music.mp3.musicplayerEXCLUDE_FOLDERS", jsonArray.toString());
            } catch (JSONException e) {
                DebugLog.loge(e);
            }
        }
    }

    public static void removeExcludedFolder(Context context, String folderPath) {
        if (context != null && folderPath != null) {
            String jsonString = SharedPreference.getString(context, "com.media.music.mp3.musicplayerEXCLUDE_FOLDERS", "[]");
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                JSONArray newArray = new JSONArray();
                // Copies each element that does not equal the path into a new array, so all
                // duplicates of the path go in one call. Removing a path that is absent writes the
                // same contents back.
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!jsonArray.get(i).equals(folderPath)) {
                        newArray.put(jsonArray.get(i));
                    }
                }
                SharedPreference.setString(context, "com.media.music.mp3.musicplayerEXCLUDE_FOLDERS", newArray.toString());
            } catch (JSONException e) {
                DebugLog.loge(e);
            }
        }
    }

    public static List<String> getExcludedFolders(Context context) {
        List<String> list = new ArrayList<>();

        if (context != null) {
            String jsonString = SharedPreference.getString(context, "com.media.music.mp3.musicplayerEXCLUDE_FOLDERS", "[]");
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                // A null context gives an empty list. On a parse error the list keeps whatever
                // entries were read before it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    DebugLog.loge("folder: " + jsonArray.getString(i));
                    list.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
