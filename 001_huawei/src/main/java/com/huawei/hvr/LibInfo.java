/*
 * Reads a JSON file that gives a version, a list of library names and a dex entry with class
 * names, and keeps the parsed values for callers. loadJson must run first, and until it succeeds
 * the getters return 0, null and false. readFile supplies the text that loadJson parses, and
 * toString prints what was loaded.
 */
package com.huawei.hvr;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibInfo {
    public static final String KEY_LIBS = "libs";
    private static final String KEY_VERSION = "version";
    private static final String KEY_DEX = "dex";
    private static final String KEY_CLASS = "class";

    private int mVersion = 0;
    private String[] mLibs = null;

    private String mDex = null;

    private String[] mClasses = null;
    private boolean mHaveDex = false;

    /**
     * Returns false when the file is absent or when "version", "libs" or "dex" is missing or has
     * the wrong type; "class" is read only when dex is non-empty. For example,
     * {"version":2,"libs":["a"],"dex":""} returns true with haveDex false.
     */
    public boolean loadJson(String jsonPath) {
        File jsonFile = new File(jsonPath);
        if (!jsonFile.exists()) {
            return false;
        }
        String jsonText = readFile(jsonPath);
        try {
            JSONObject root = new JSONObject(jsonText);
            mVersion = root.getInt(KEY_VERSION);

            JSONArray libsArray = root.getJSONArray(KEY_LIBS);
            mLibs = new String[libsArray.length()];
            for (int i = 0; i < libsArray.length(); i++) {
                mLibs[i] = libsArray.optString(i);
            }

            mDex = root.getString(KEY_DEX);
            // An empty dex still counts as success, so mClasses stays null and mHaveDex stays
            // false.
            if (mDex == null || mDex.isEmpty()) {
                Log.i("loadJson", "dex do not have value");
                return true;
            }

            JSONArray clsArray = root.getJSONArray(KEY_CLASS);
            mClasses = new String[clsArray.length()];
            for (int i = 0; i < clsArray.length(); i++) {
                mClasses[i] = clsArray.optString(i);
            }

            // This is set only after the class array has parsed, so haveDex being true means
            // getClasses is non-null.
            mHaveDex = true;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getVersion() {
        return mVersion;
    }

    public String[] getLibs() {
        return mLibs;
    }

    public String[] getClasses() {
        return mClasses;
    }

    public String getDex() {
        return mDex;
    }

    public boolean haveDex() {
        return mHaveDex;
    }

    /**
     * Joins lines without separators, which is harmless here because JSON treats newlines only as
     * whitespace. After an IOException it returns whatever text was read before the error.
     */
    private static String readFile(String filePath) {
        File file = new File(filePath);
        StringBuilder fileContents = new StringBuilder();
        String line;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            while ((line = bufferedReader.readLine()) != null) {
                fileContents.append(line);
            }
            bufferedReader.close();
            // Setting the reader to null stops the finally block from closing it a second time.
            bufferedReader = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return fileContents.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Version:" + mVersion + " Libs:");
        // This expects loadJson to have filled mLibs.
        for (String lib : mLibs) {
            sb.append(lib + " ");
        }
        if (haveDex()) {
            sb.append(" Dex:" + mDex + " Classes:");
            for (String cls : mClasses) {
                sb.append(cls + " ");
            }
        }
        return sb.toString();
    }
}
