/*
 * Model of a response whose Result holds gate, update, welcome, extra and whitelist data.
 * getResult, getWelcome, getExtra, getImg, getId and getUpdateUrl replace a missing value with an
 * empty object or empty string and store it, so a chain such as getResult().getWelcome().getImg()
 * needs no null checks. getGate and the public fields return whatever was filled in, possibly
 * null.
 */
package web.util;

import com.bellano.model.MGBaseData;

import java.util.List;

/**
 * 启动页数据类
 */
public class MGWelcomeData extends MGBaseData {


    /**
     * The created Result is kept, so later calls return the same object.
     */
    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    private Result result;

    public static class Result {
        /**
         * The only Result getter without a default; returns null when no gate was set.
         */
        public Gate getGate() {
            return gate;
        }

        private Gate gate;

        public String getUpdateUrl() {
            if (updateUrl == null) {
                updateUrl="";
            }
            return updateUrl;
        }

        // 更新服务的URL
        private String updateUrl;
        public String url;
        public int ver;

        public Update update;

        public long ts;
        //外链白名单
        public List<String> whiteList;

        private Welcome welcome;// 启动
        private Extra extra;// 其他

        /**
         * return {@link Welcome}
         */
        public Welcome getWelcome() {
            if (welcome == null) {
                welcome = new Welcome();
            }
            return welcome;
        }

        /**
         * return {@link Extra}
         */
        public Extra getExtra() {
            if (extra == null) {
                extra = new Extra();
            }
            return extra;
        }


    }

    public static class Update {
        // 弹层标题
        public String title;
        // 弹层消息
        public String msg;
        // 左按钮文字
        public String leftBtn;
        // 右按钮文字
        public String rightBtn;
    }

    public static class Welcome {
        // 启动广告图片地址
        private String img;
        // 启动广告展示时间
        private int duration;
        // 启动广告隐藏logo
        private boolean logoHide;
        // 动画类型
        private int animType;
        // 启动广告图片名
        private String id;

        /**
         * 是否为WiFi模式
         */
        public boolean isWifi;

        public int start;
        public int end;

        private long diff;

        /**
         * Stores the empty string in place of null, so later reads see the same value.
         */
        public String getImg() {
            if (img == null) {
                img = "";
            }
            return img;
        }

        public String getId() {
            if (id == null) {
                id = "";
            }
            return id;
        }

        public boolean isLogoHide() {
            return logoHide;
        }

        public void setLogoHide(boolean logoHide) {
            this.logoHide = logoHide;
        }

        /**
         * 广告展示时间（秒），未设置时为3
         */
        public int getDuration() {
            // Negative values fall back to 3 as well, e.g. -2 gives 3 while 5 stays 5.
            return duration <= 0 ? 3 : duration;
        }

        public int getAnimType() {
            return animType;
        }

        public void setDiff(long diff) {
            this.diff = diff;
        }

    }

    /**
     * Field initialisers give empty strings, so a Result with no extra data still returns usable
     * texts; the flags start false, the numbers start at 0 and the arrays start null.
     */
    public static class Extra {

        /**
         * 客服电话
         */
        public String hotline = "";

        /**
         * 服务热线时间
         */
        public String serviceInfo = "";

        public String serviceImurl = "";

        public String couponUrl = "";

        public String lockUrl = "";

        /**
         * 注册验证码开关
         */
        public boolean useRegCaptcha;

        /**
         * 登录验证码开关
         */
        public boolean useLoginCaptcha;

        // 短信发送间隔时间（秒）
        public int sendInterval;
        /**
         * 分享平台
         */
        public int[] share;

        /**
         * 第三方登录
         */
        public int[] thirdLogin;

        /**
         * 上传文件大小限制(mb)
         */
        public int fileSize;
    }

    /**
     * Both strings start empty, but getGate itself can return null.
     */
    public static class Gate {
        /**
         * 闸口图片地址
         */
        public String img = "";
        /**
         * 跳转外链地址
         */
        public String url = "";
    }
}
