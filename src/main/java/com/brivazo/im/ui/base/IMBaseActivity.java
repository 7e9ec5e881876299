/*
 * Base activity that makes toast and progress-dialog calls safe to start from any thread. Each
 * helper first checks whether the caller is on the main looper. If it is, the helper runs the UI
 * call directly; if not, it posts a Runnable to a Handler bound to the main looper. The progress
 * helpers end in the synchronized showProgress and hideProgress overrides, which pass straight to
 * the superclass.
 */
package com.brivazo.im.ui.base;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.cyvolia.knsdk.activity.KNBaseAct;
import com.bellano.view.PinkToast;

public class IMBaseActivity extends KNBaseAct {

    /**
     * Bound to the main looper when the activity object is built, so Runnables posted from any
     * thread run on the UI thread; the toast and progress helpers share it.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    protected void showPinkToast(final String message, final boolean isLength){
        // Comparing the main looper with the current thread's looper detects the UI thread; a
        // thread with no looper yields null here and so takes the posting branch.
        if(Looper.getMainLooper()== Looper.myLooper())
            PinkToast.makeText(this,message,isLength?Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
        else{
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    PinkToast.makeText(IMBaseActivity.this,message,isLength?Toast.LENGTH_LONG: Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * 查找控件，不存在时抛出异常
     *
     * @param id 控件ID
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result, not inside this method.
        T view = (T) findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("view 0x" + Integer.toHexString(id) + " doesn't exist");
        }
        return view;
    }

    protected void showProgressDialog(){
        if(Looper.getMainLooper()==Looper.myLooper()){
            showProgress();
        }else{
            if(mUiHandler != null){
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                    }
                });
            }
        }

    }

    protected void hideProgressDialog(){
        if(Looper.getMainLooper()==Looper.myLooper()){
            hideProgress();
        }else{
            if(mUiHandler != null){
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        }

    }

    @Override
    public synchronized void showProgress() {
        super.showProgress();
    }

    @Override
    public synchronized void hideProgress() {
        super.hideProgress();
    }
}
