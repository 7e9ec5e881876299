/*
 * Serializable result model holding an id, HTML, a link and a package name. getCurrentID turns
 * null or empty into -1, and getHtml and getLink turn them into empty strings. getResult returns a
 * new empty Result, without storing it, whenever none is set.
 */
package web.util;

import android.text.TextUtils;

import com.bellano.model.MGBaseData;

import java.io.Serializable;

public class WelcomePopData extends MGBaseData implements Serializable {

    private static final long serialVersionUID = -8028152052532543158L;

    public static class Result implements Serializable {

        private static final long serialVersionUID = -4373608822819434409L;

        private String currentid = "-1";
        private String html = "";
        private String link = "";
        private String pkgname = "";

        public String getCurrentID() {
            return TextUtils.isEmpty(currentid) ? "-1" : currentid;
        }

        public String getHtml() {
            return TextUtils.isEmpty(html) ? "" : html;
        }

        public String getLink() {
            return TextUtils.isEmpty(link) ? "" : link;
        }

        /**
         * Returns the raw field, so null passes through.
         */
        public String getPkgName() {
            return pkgname;
        }
    }

    private Result result;

    public Result getResult() {
        return result == null ? new Result() : result;
    }
}
