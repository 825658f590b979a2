/*
 * Loads an English-to-Chinese word map from a raw JSON resource at startup and translates strings
 * through it, returning the input unchanged when no entry matches.
 */
package com.yk.heplus.core;

import android.content.Context;

import com.yk.heplus.R;
import com.youku.androidlib.utils.YkUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageAssistant {
    protected static LanguageAssistant mSingleton = null;
    private HashMap<String, String> mEnZhMap;

    public static void startup(Context context){
        mSingleton = new LanguageAssistant(context);
    }
    public static LanguageAssistant get(){
        return mSingleton;
    }

    protected LanguageAssistant(Context context) {
        mEnZhMap = new HashMap<String, String>();
        String languageStr = YkUtils.readRawFile(context, R.raw.dictionary);
        try {
            JSONObject json = new JSONObject(languageStr);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Keys are lowercased so lookups ignore case, and keys that differ only in case
                // overwrite each other.
                mEnZhMap.put(key.toLowerCase(), json.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * en must be non-null; for example, "Battery" and "battery" hit the same entry, and an unknown
     * word comes back unchanged.
     */
    public String getZh(String en){
        return mEnZhMap.containsKey(en.toLowerCase()) ? mEnZhMap.get(en.toLowerCase()) : en;
    }
}
