/*
 * Holds a list of tag strings. getResult stores an empty list on the first null read, so it never
 * returns null.
 */
package com.sysazo.knight.profile.data;

import com.bellano.model.MGBaseData;

import java.util.ArrayList;

public class CustomerTagData extends MGBaseData {

    private ArrayList<String> result;

    public ArrayList<String> getResult() {
        if (result == null) {
            result = new ArrayList<String>();
        }
        return result;
    }

}
