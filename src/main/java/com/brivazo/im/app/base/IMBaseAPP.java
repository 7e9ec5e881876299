package com.brivazo.im.app.base;

import android.app.Application;

/**
 * Base of an Application that hosts only the IM (the demo AppClient).
 */
public class IMBaseAPP extends Application {
}
