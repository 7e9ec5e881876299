package com.brivazo.transformersdk;

/**
 * A spirit's part in saving the stage: told before and after it is drawn for saving, and its
 * state as data.
 */
public interface ISave {
    void startSave();

    void endSave();

    Object saveData();
}
