package com.sysazo.knight.index.data;

import com.bellano.model.MGBaseData;

/**
 * @desc：管家首页相关信息
 */
public class QueenIndexInfo extends MGBaseData {

}
