/*
 * Callback interface that receives a Context and a PaymentResult when a payment finishes.
 */
package com.brivazo.mgjpaysdk.data.sys;

import android.content.Context;

public interface OnPayListener {
	
	public void onPayFinished(Context context,PaymentResult payFinishedResult);

}
