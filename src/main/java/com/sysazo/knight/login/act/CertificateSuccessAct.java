/*
 * An activity subclass of KNBaseAct that adds no behaviour of its own.
 */
package com.sysazo.knight.login.act;

import com.cyvolia.knsdk.activity.KNBaseAct;

public class CertificateSuccessAct extends KNBaseAct {
    
}
