/*
 * Produces payment parameters by delegating to whichever builder is passed in, adding no logic of
 * its own.
 */
package com.brivazo.mgjpaysdk.instance.pay.factory;

import com.brivazo.mgjpaysdk.instance.pay.factory.payment.BasePayParams;

public class PaymentParamsFactory {

    public BasePayParams generatePayParams(BasePayParams.IBuilder builder){
        return builder.build();
    }
}
