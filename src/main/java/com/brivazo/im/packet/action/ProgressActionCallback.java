/*
 * Adds step-by-step progress reporting to the raw action callback.
 */
package com.brivazo.im.packet.action;

@SuppressWarnings("rawtypes")
public interface ProgressActionCallback extends ActionCallback{
	void onStep(int progress);
}
