/*
 * Models the cashier desk reply as nested parts. getResult stores an empty Result when the reply
 * had none. Every part and string field starts as an empty object or "", so when the objects are
 * built through their default constructors and a reply leaves a part out, it reads as empty, not
 * null. Plain flags and numbers are public fields that read false or 0 when absent.
 */
package com.brivazo.mgjpaysdk.data.model;

import com.bellano.model.MGBaseData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier desk of one payment: server time (ts, seconds), seconds left to pay, the price, a
 * banner, the pay options in groups and the leave-desk image dialog. Missing parts read as empty.
 */
public class CheckoutDataV4 extends MGBaseData {
    private Result result;

    public Result getResult() {
        if (result == null) {
            result = new Result();
        }
        return result;
    }

    public static class Result {
        /**
         * Read directly, and 0 when the reply carried no time.
         */
        public long ts;
        public long payTimeCountdown;
        private Price price = new Price();
        private Banner banner = new Banner();
        /**
         * The outer list holds the groups in order, and each inner list holds that group's options
         * in order; an empty outer list means no options.
         */
        private List<List<Item>> itemList = new ArrayList<>();
        /**
         * Holds the leave-desk dialog, which is present as an empty dialog with isShow false when
         * the reply left it out.
         */
        private LiyifengDialog liyifengbanner = new LiyifengDialog();

        public Price getPrice() {
            return price;
        }

        public Banner getBanner() {
            return banner;
        }

        public List<List<Item>> getItemList() {
            return itemList;
        }

        public LiyifengDialog getLiyifengbanner() {
            return liyifengbanner;
        }
    }

    public static class Price {
        /**
         * Kept as the server's text, not parsed into a number, so its format is shown exactly as
         * sent.
         */
        private String finalPrice = "";

        public String getFinalPrice() {
            return finalPrice;
        }
    }

    /**
     * One pay option: type shortCutPayBank, shortCutPayDefault, shortCutPayAddMore, overagePay,
     * financing, mailoPay or otherPayment (outPayType names the channel).
     */
    public static class Item {
        /**
         * An option whose type is absent reads as "", which matches none of the listed types.
         */
        private String type = "";
        private Data data = new Data();

        public String getType() {
            return type;
        }

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        /** A placeholder that takes a place in its group but is not shown. */
        @SerializedName("isNull")
        public boolean mIsNull;
        /**
         * These flags are read as public fields, and each is false when the reply omits it.
         */
        public boolean isStartFold;
        public boolean isDisabled;
        public boolean isChecked;
        public boolean isRecommand;
        private String bankLogo = "";
        private String bankName = "";
        private String cardNo = "";
        private String icon = "";
        private String title = "";
        private String price = "";
        private String desc = "";
        /**
         * Starts as an empty TagImg, so getTagImg().getImg() gives "" instead of failing when no
         * tag was sent.
         */
        private TagImg tagImg = new TagImg();
        private String adImg = "";
        private String bindId = "";
        private String outPayType = "";
        private String payUrl = "";

        public String getBankLogo() {
            return bankLogo;
        }

        public String getBankName() {
            return bankName;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getDesc() {
            return desc;
        }

        public TagImg getTagImg() {
            return tagImg;
        }

        public String getAdImg() {
            return adImg;
        }

        public String getBindId() {
            return bindId;
        }

        public String getOutPayType() {
            return outPayType;
        }

        public String getPayUrl() {
            return payUrl;
        }
    }

    public static class TagImg {
        private String img = "";

        public String getImg() {
            return img;
        }
    }

    public static class Banner {
        /**
         * Read directly, and false when the reply left the banner out.
         */
        public boolean isShow;
        private String bgdColor = "";
        private String icon = "";
        private String desc = "";
        private String descFontColor = "";
        private String bgdImg = "";
        /**
         * Both size values are 0 when absent, so any ratio taken from them must allow for a zero
         * width.
         */
        private int height;
        private int width;

        public String getBgdColor() {
            return bgdColor;
        }

        public String getIcon() {
            return icon;
        }

        public String getDesc() {
            return desc;
        }

        public String getDescFontColor() {
            return descFontColor;
        }

        public String getBgdImg() {
            return bgdImg;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public static class LiyifengDialog {
        /**
         * Read directly, and false when the reply left the dialog out.
         */
        public boolean isShow;
        private String dialogImg = "";
        private String okBtnImg = "";
        private String cancelBtnImg = "";
        /**
         * The OK button margins are plain ints that read 0 when the reply omits them.
         */
        private int okBtnLeftMargin;
        private int okBtnRightMargin;
        private int okBtnBottomMargin;

        public String getDialogImg() {
            return dialogImg;
        }

        public String getOkBtnImg() {
            return okBtnImg;
        }

        public String getCancelBtnImg() {
            return cancelBtnImg;
        }

        public int getOkBtnLeftMargin() {
            return okBtnLeftMargin;
        }

        public int getOkBtnRightMargin() {
            return okBtnRightMargin;
        }

        public int getOkBtnBottomMargin() {
            return okBtnBottomMargin;
        }
    }
}
