package me.numeros.numeroslib.Sync;

/**
 * Defines a generic task to be performed in the background TaskProcessor.
 * You must implement execute
 */
public abstract class SyncTask {
    protected int _taskId;
    protected int _pageSize = 10;
    protected Object _data;

    public SyncTask(int taskId, Object data){
        this._taskId = taskId;
        this._data = data;
    }


    /**
     * Runs off the main thread. Return true only when done; false keeps the task stored for retry.
     */
    public abstract boolean execute(BaseTaskProcessor.IProgressCallback progress);
}
