/*
 * Starts the bank-card payment flow. It resets UpDataKeeper, stores the pay id, modou amount and
 * listener there, loads the index data, and then opens either card-number entry or the bound-card
 * list.
 */
package com.brivazo.mgjpaysdk.ui.act.flow.newup;

import android.content.Context;

import com.bellano.api.UICallback;
import com.brivazo.mgjpaysdk.api.ApiUp;
import com.brivazo.mgjpaysdk.data.keeper.PayDataKeeper;
import com.brivazo.mgjpaysdk.data.keeper.UpDataKeeper;
import com.brivazo.mgjpaysdk.data.model.BankCardItem;
import com.brivazo.mgjpaysdk.data.model.UpIndexData;
import com.brivazo.mgjpaysdk.data.sys.OnPayListener;
import com.brivazo.mgjpaysdk.instance.SDKInstance;

import java.util.ArrayList;

public class MGUnionPayIndex {
    public static void show(final Context ctx, final String payId, final int modouUse, OnPayListener listener) {
        // Shared state is reset before the new payment's values are stored, and both card screens
        // send payId and mModouUse with their pre-pay requests.
        UpDataKeeper.ins().clean();
        UpDataKeeper.ins().payId = payId;
        UpDataKeeper.ins().mModouUse = modouUse;
        UpDataKeeper.ins().mOnPayListener = listener;

        // beforeTask and afterTask bracket the index request, and afterTask runs on both success
        // and failure.
        SDKInstance.instance(ctx).getNetTaskUICallback().beforeTask();
        ApiUp.getInstance(ctx).getUpIndex(payId, modouUse, new UICallback<UpIndexData>() {
            @Override
            public void onSuccess(UpIndexData data) {
                ArrayList<BankCardItem> bindList = data.getResult().getBindList();
                UpDataKeeper.ins().upIndexData = data;
                // With no bound cards the user must type a card number; otherwise the list lets
                // them pick one. Both screens display the stored upIndexData.
                if(bindList.size() == 0) {
                    MGUnionPayCardNumberAct.show(ctx);
                } else {
                    MGUnionPayCardListAct.show(ctx);
                }
                SDKInstance.instance(ctx).getNetTaskUICallback().afterTask();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure no screen opens and the request flag is cleared, as the card screens
                // also do when they finish.
                PayDataKeeper.ins().isRequesting = false;
                SDKInstance.instance(ctx).getNetTaskUICallback().afterTask();
            }
        });
    }
}
