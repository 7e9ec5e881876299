/*
 * Loads a JSON object once, when the single instance is built, from a fixed file in the app's
 * private files directory, and serves typed lookups from it. The getters return null, false or -1
 * when the file was absent or unparsable or the key is missing, so a stored false or -1 looks the
 * same as a missing one. put changes the in-memory object and rewrites the whole file through
 * save, but only if loading succeeded, which isReady reports.
 */
package org.apache.cordova;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ThousandSunnyConfigParser {
    private static String TAG = "ThousandSunnyConfigParser";
    private static String sConfigFileName = "ThousandSunnyConfig.json";
    private static ThousandSunnyConfigParser sInstance = null;
    private Context mContext = null;
    private JSONObject mJSONObject = null;
    /**
     * True only when the file was read and parsed into an object.
     */
    private boolean mIsReady = false;
    private ThousandSunnyConfigParser(Context context) {
        mContext = context;
        mJSONObject = getJSONObject();
    }
    public boolean isReady() {
        return mIsReady;
    }
    /**
     * The first call fixes the application context; context arguments on later calls are ignored,
     * and the file is not reread.
     */
    public static ThousandSunnyConfigParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThousandSunnyConfigParser(context.getApplicationContext());
        }
        return sInstance;
    }
    public boolean forceUpdate() {
        LOG.d(TAG, "forceUpdate: " + false);
        return false;
    }
    JSONObject getJSONObject() {
        JSONObject object = null;
        if(mContext != null) {
            try {
                if (fileIsExists(new File(mContext.getFilesDir(), sConfigFileName).getPath())) {
                    FileInputStream jsonInput = mContext.getApplicationContext().openFileInput(sConfigFileName);
                    InputStream is = new BufferedInputStream(jsonInput);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String json = new String(buffer, "UTF-8");
                    LOG.d(TAG, "Successfullly read JOSN file!");
                    // Set before parsing; if the JSON constructor throws, object stays null and
                    // the check below resets the flag to false.
                    mIsReady = true;
                    object = new JSONObject(json);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(object == null) {
                mIsReady = false;
            }
        }
        return object;
    }
    public String getString(String name) {
        LOG.d(TAG, "getString");
        String result = null;
        if (mJSONObject != null) {
            try {
                // The key is looked up twice, once for the log and once for the result; a missing
                // key throws at the log call, so result stays null.
                LOG.d(TAG, "getString result: " + mJSONObject.getString(name));
                result = mJSONObject.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean getBoolean(String name) {
        LOG.d(TAG, "getBoolean");
        boolean result = false;
        if (mJSONObject != null) {
            try {
                // A missing or non-boolean value throws at the log call, leaving result false.
                LOG.d(TAG, "getBoolean result: " + mJSONObject.getBoolean(name));
                result = mJSONObject.getBoolean(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public int getInt(String name) {
        int result = -1;
        if (mJSONObject != null) {
            try {
                result = mJSONObject.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Synchronized so two puts do not write the file at once; with no loaded config nothing is
     * stored or created on disk, and save still runs when put itself threw.
     */
    public synchronized void put(String name, Object value) {
        if (mJSONObject != null) {
            try {
                mJSONObject.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            save();
        }
    }
    public boolean fileIsExists(String filePath){
        File f =new File(filePath);
        if(!f.exists()){
            return false;
        }else{
            return true;
        }
    }
    public void save() {
        if(mJSONObject != null) {
            try {
                // For the ASCII name in sConfigFileName, encoding as ISO-8859-1 and decoding as
                // UTF-8 returns the same string.
                byte [] buf = sConfigFileName.getBytes("iso8859-1");
                String fileName = new String(buf, "utf-8");
                // MODE_PRIVATE replaces the file's contents, so each save writes the complete
                // object rather than appending.
                FileOutputStream fos = mContext.openFileOutput(fileName,Context.MODE_PRIVATE);
                try {
                    fos.write(mJSONObject.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
