/*
 * Builds a GET request for an appointment list from two coordinate strings and an mbook value, and
 * hands it to BaseApi with KnightAppointListData as the expected result.
 */
package com.sysazo.knight.index.api;

import com.sysazo.knight.index.data.KnightAppointListData;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;

import java.util.HashMap;

public class KnightApi {

    private static final String APPOINT_LIST = "";

    /**
     * The map keys are "lang", "laititude" and "mbook"; lan and lai fill the first two.
     */
    public static void getAppointmentList(String lan, String lai, String book, UICallback<KnightAppointListData> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", lan);
        params.put("laititude", lai);
        params.put("mbook", book);
        BaseApi.getInstance().get(APPOINT_LIST, params, KnightAppointListData.class, true, callback);
    }
}
