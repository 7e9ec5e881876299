/*
 * Response model whose getters never return null. A missing result gives a fresh empty Result on
 * each call, and missing image fields read as empty strings.
 */
package web.util;

import com.bellano.model.MGBaseData;

public class MGImageData extends MGBaseData {
    private Result result;

    public Result getResult() {
        return result != null ? result : new Result();
    }

    public class Result {
        private String image;
        private String showImage;

        public String getImage() {
            return image != null ? image : "";
        }

        public String getShowImage() {
            return showImage != null ? showImage : "";
        }
    }

}
