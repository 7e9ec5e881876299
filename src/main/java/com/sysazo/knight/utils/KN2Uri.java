package com.sysazo.knight.utils;

import com.bellano.util.MG2Uri;

/**
 * The app's link opener: MG2Uri under the app's name. toUriAct(Context, String) opens a kksh://
 * link with the activity whose intent filter takes it, and an http(s) link as kksh://web?url=
 * (the app's scheme comes from the manifest's key_app_scheme).
 */
public class KN2Uri extends MG2Uri {
}
