/*
 * Empty response type that adds nothing to MGBaseData.
 */
package com.sysazo.knight.index.data;

import com.bellano.model.MGBaseData;

public class MissionData extends MGBaseData {
}
