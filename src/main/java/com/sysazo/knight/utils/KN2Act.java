package com.sysazo.knight.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sysazo.knight.Base.KNMainAct;
import com.sysazo.knight.init.act.GuidePageAct;

/**
 * Starts the app's screens with the extras each one reads. Screens are named by class (the
 * manifest declares each), so this class does not depend on every screen's code.
 */
public class KN2Act {

    public static void toMainAct(Context ctx) {
        ctx.startActivity(new Intent(ctx, KNMainAct.class));
    }

    public static void toGuidePageAct(Context ctx) {
        ctx.startActivity(new Intent(ctx, GuidePageAct.class));
    }

    /**
     * reqCode travels as extra request_code: LoginAct opens the main screen after a login started
     * with 1000, and otherwise returns to the screen that asked.
     */
    public static void toLoginAct(Context ctx, int reqCode) {
        ctx.startActivity(screen(ctx, "login.act.LoginAct").putExtra("request_code", reqCode));
    }

    public static void toAboutUs(Context ctx) {
        ctx.startActivity(screen(ctx, "init.act.AboutAct"));
    }

    public static void toSettingAct(Context ctx) {
        ctx.startActivity(screen(ctx, "profile.act.SettingAct"));
    }

    public static void toEditProfile(Context ctx) {
        ctx.startActivity(screen(ctx, "profile.act.EditProfileAct"));
    }

    public static void toPublishSkillAct(Context ctx) {
        ctx.startActivity(screen(ctx, "publish.act.PublishSkillAct"));
    }

    public static void toBuyerOrderListAct(Context ctx) {
        ctx.startActivity(screen(ctx, "order.act.BuyerOrderListAct"));
    }

    public static void toSellerOrderListAct(Context ctx) {
        ctx.startActivity(screen(ctx, "order.act.SellerOrderListAct"));
    }

    public static void toProfileAct(Context ctx, String uid) {
        ctx.startActivity(screen(ctx, "profile.act.MyProfileAct").putExtra("userId", uid));
    }

    public static void toOrderDetailAct(Context ctx, String orderId) {
        ctx.startActivity(screen(ctx, "order.act.OrderDetailAct").putExtra("orderId", orderId));
    }

    public static void toReserveAct(Context ctx, String skillId) {
        ctx.startActivity(screen(ctx, "order.act.ReserveOrderAct").putExtra("reserve_skill_id", skillId));
    }

    /**
     * For result 444 (RateSellerAct's request and result code).
     */
    public static void toRateSellerAct(Activity act, String orderId) {
        act.startActivityForResult(screen(act, "order.act.RateSellerAct").putExtra("orderId", orderId), 444);
    }

    /**
     * For result: RateCustomerAct's request code 111; it answers 999.
     */
    public static void toRateBuyerAct(Activity act, String orderId) {
        act.startActivityForResult(screen(act, "order.act.RateCustomerAct").putExtra("orderId", orderId), 111);
    }

    /**
     * The bank card step of the identity check.
     */
    public static void toBandCardInfoAct(Context ctx) {
        ctx.startActivity(screen(ctx, "login.act.CertificateAct2"));
    }

    /**
     * An explicit intent for the app's screen com.sysazo.knight.&lt;name&gt;.
     */
    private static Intent screen(Context ctx, String name) {
        return new Intent().setClassName(ctx, "com.sysazo.knight." + name);
    }
}
