/*
 * Issues the two startup GET requests against the system API base. Each hands the parsed
 * MGWelcomeData or WelcomePopData to the caller's UICallback.
 */
package web.util;

import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;

import java.util.HashMap;
import java.util.Map;

public class MGInitApi {

    private static final String REQ_SYSTEM_API = "http://www.shop.example/nmapi/system/";
    public static final String INIT_CONFIG_URL = REQ_SYSTEM_API + "v2/init/config";

    public static final String WELCOME_POP = REQ_SYSTEM_API + "v1/welcome/pop";

    public void getInitConfig(UICallback<MGWelcomeData> callback) {
        BaseApi.getInstance().get(INIT_CONFIG_URL, null, MGWelcomeData.class, false,
                callback);
    }

    public void getWelcomePop(UICallback<WelcomePopData> callback) {
        Map<String, String> params = new HashMap<>();
        // Unlike the config request, this one passes an empty parameter map and true as the fourth
        // argument.
        BaseApi.getInstance().get(WELCOME_POP, params, WelcomePopData.class, true,
                callback);
    }
}
