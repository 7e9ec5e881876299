package com.sysazo.knight.profile.data;

import com.bellano.model.MGBaseData;

/**
 * Reply of a skill delete; only its status is read.
 */
public class DeleteSkillData extends MGBaseData {
}
