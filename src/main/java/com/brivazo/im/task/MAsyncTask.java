package com.brivazo.im.task;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the IM's background tasks: subclasses do their work in doTask; the result goes to the callback.
 */
public abstract class MAsyncTask implements ITask {
    private final Map<String, Object> params = new HashMap<>();
    private TaskCallback callback;
    private IProcessing processing;
    private TaskMode mode = TaskMode.masync;

    @Override
    public void doCallback(Object data) {
        if (callback != null) {
            callback.callback(data);
        }
    }

    @Override
    public void doProcessing(Object data) {
        if (processing != null) {
            processing.processing(data);
        }
    }

    @Override
    public void addParams(String paramName, Object paramVal) {
        params.put(paramName, paramVal);
    }

    @Override
    public Object getParams(String paramName) {
        return params.get(paramName);
    }

    @Override
    public ITask setCallBack(TaskCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public ITask setProcessing(IProcessing processing) {
        this.processing = processing;
        return this;
    }

    @Override
    public TaskMode getExecuteMode() {
        return mode;
    }

    @Override
    public void setExecuteMode(TaskMode mode) {
        this.mode = mode;
    }
}
