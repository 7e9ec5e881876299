/*
 * Holds photos grouped under string keys and passes the whole grouping between Android components
 * as a Parcelable; getFolderList treats each key as a folder name. All state is one HashMap from
 * key to a list of PhotoData. put, remove, get and entrySet act on that map directly, while clone
 * and getFolderContent hand out copied lists. Parcelling writes the map with writeMap, and CREATOR
 * rebuilds it through the private Parcel constructor.
 */
package com.brivazo.remote.photo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class RemoteCollectionData implements Parcelable, Cloneable {
    private HashMap<String, ArrayList<PhotoData>> mData;

    public static final  Parcelable.Creator<RemoteCollectionData> CREATOR
            = new Parcelable.Creator<RemoteCollectionData>() {
        public RemoteCollectionData createFromParcel(Parcel in) {
            return new RemoteCollectionData(in);
        }
        public RemoteCollectionData[] newArray(int size) {
            return new RemoteCollectionData[size];
        }
    };

    public RemoteCollectionData() {
        mData = new HashMap<>();
    }
    private RemoteCollectionData(Parcel in) {
        // readHashMap uses this class's loader to rebuild the PhotoData values; a null result
        // becomes an empty map, so the other methods can use mData without a null check.
        mData = in.readHashMap(RemoteCollectionData.class.getClassLoader());
        if (mData == null) {
            mData = new HashMap<>();
        }
    }

    /**
     * Adopts the given map without copying it; only clone calls this, with a map it has just
     * built.
     */
    private RemoteCollectionData(HashMap<String, ArrayList<PhotoData>> map) {
        mData = map;
    }

    /**
     * this function is dangerous, should use with care.
     */
    public HashMap getInternal() {
        return mData;
    }

    public void putAll(Map<String, ArrayList<PhotoData>> map) {
        mData.putAll(map);
    }

    @Override
    protected RemoteCollectionData clone() {
        // Each list is copied into a new ArrayList, so adding or removing entries in the clone's
        // lists leaves this object's lists alone; both still share the same PhotoData elements.
        HashMap<String, ArrayList<PhotoData>> newMap = new HashMap<>(mData.size());
        Iterator<Entry<String, ArrayList<PhotoData>>> iterator = mData.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, ArrayList<PhotoData>> entry = iterator.next();
            ArrayList<PhotoData> list = new ArrayList<>(entry.getValue());
            newMap.put(entry.getKey(), list);
        }
        return new RemoteCollectionData(newMap);
    }

    public ArrayList<PhotoData> put(String key, ArrayList<PhotoData> listData) {
        return mData.put(key, listData);
    }

    public ArrayList<PhotoData> remove(String key) {
        return mData.remove(key);
    }

    public boolean containsKey(String key) {
        return mData.containsKey(key);
    }

    public int size() {
        return mData.size();
    }

    public ArrayList<PhotoData> get(String key) {
        return mData.get(key);
    }

    public Set<Map.Entry<String, ArrayList<PhotoData>>> entrySet() {
        return mData.entrySet();
    }

    // The returned list holds the folder names (the map keys).
    public ArrayList<String> getFolderList() {
        // Keys come out in HashMap iteration order, which is neither sorted nor insertion order.
        ArrayList<String> folderList = new ArrayList<>(mData.size());
        Iterator<Entry<String, ArrayList<PhotoData>>> iterator = mData.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, ArrayList<PhotoData>> entry = iterator.next();
            folderList.add(entry.getKey());
        }
        return folderList;
    }

    public ArrayList<PhotoData> getFolderContent(String folderName) {
        // Returns null both when the key is absent and when it maps to a null list; otherwise
        // returns a new list that callers may change without touching mData.
        ArrayList<PhotoData> res = null;
        if (mData.containsKey(folderName)) {
            ArrayList<PhotoData> folderContent = mData.get(folderName);
            if (folderContent != null) {
                res = new ArrayList<PhotoData>(folderContent.size());
                res.addAll(folderContent);
            }
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mData);
    }

}
