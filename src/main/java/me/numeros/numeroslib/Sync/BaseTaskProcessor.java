/*
 * Runs a persisted queue of SyncTasks one at a time, each on an AsyncTask, and publishes progress
 * through EventAggregator under ASYNCPROGRESS. Tasks are saved as StoredTask records, and
 * subclasses turn records into SyncTasks with fromStoredTask. start resets to the first task and
 * executeNext runs the task at _current. onPostExecute, on the main thread, deletes the record
 * when execute returned true, advances _current and calls executeNext again. At the end of the
 * list the queue is reloaded from storage, and any records still there are retried after a delay
 * that doubles from one second.
 */
package me.numeros.numeroslib.Sync;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.numeros.numeroslib.BaseModel;
import me.numeros.numeroslib.Events.EventAggregator;

import org.json.JSONException;

/**
 * Base processor for stored sync tasks.
 * It executes the queued tasks one after another in the background
 */
public abstract class BaseTaskProcessor {
    protected static BaseTaskProcessor _instance;
    /**
     * Event name for progress events; the data is a TaskProgress.
     */
    public static final String ASYNCPROGRESS = "asyncProgress";

    public enum Status{
        Idle,
        Running
    }

    /**
     * Also the lock object for every synchronized block in this class.
     */
    private String TAG = "TaskProcessor";

    private ArrayList<SyncTask> _tasks;
    private Status _status;
    private int _sleep = 1000; //time to wait before retries
    private int _current;
    private Timer _timer;
    private Handler _uiHandler;
    /**
     * The retry timer posts this to the main looper, so start runs on the same thread as
     * onPostExecute.
     */
    private Runnable _runnable = new Runnable() {

        @Override
        public void run() {
            start();
        }
    };

    protected BaseTaskProcessor(){
        _uiHandler = new Handler(Looper.getMainLooper());
        synchronized (TAG){
            _status = Status.Idle;
            // Records left from earlier runs are loaded and processing starts at construction.
            loadTasks();
            if(_tasks.size() > 0) start();
        }
    }

    /**
     * Records that fromStoredTask cannot convert are skipped here but stay in storage.
     */
    private void loadTasks() {
        _tasks = new ArrayList<>();

        for (StoredTask task : StoredTask.getStorage().all()) {
            try {
                _tasks.add(fromStoredTask(task));
            } catch (Exception ex) {}
        }
    }

    protected abstract SyncTask fromStoredTask(StoredTask storedTask) throws JSONException;

    /**
     * One above the largest stored id, or 0 when none exist: ids 0 and 3 give 4.
     */
    public int nextId(){
        int result = 0;
        for(StoredTask task : StoredTask.getStorage().all()){
            if(task.id >= result){
                result = task.id + 1;
            }
        }
        return result;
    }

    public SyncTask[] queue(){
        return _tasks.toArray(new SyncTask[0]);
    }

    /**
     * Removes the task and deletes its record by _taskId, returning false for the running task or
     * when anything throws.
     */
    public boolean tryRemove(SyncTask task){
        try{
            // Not allowed to remove running tasks
            if(_status == Status.Running && _tasks.get(_current) == task)
                return false;

            int index = _tasks.indexOf(task);
            _tasks.remove(task);
            // A task before the running one shifts it down; _current follows it.
            if(index >= 0 && index < _current) _current--;
            StoredTask.getStorage().delete(task._taskId);
            return true;
        } catch (Exception ex){}
            return false;
    }

    public Status getStatus(){
        return _status;
    }

    public void add(int identifier, int data){
        add(identifier, String.valueOf(data));
    }

    public void add(int identifier, BaseModel data){
        add(identifier, data.toString(true));
    }

    public void add(int identifier, String data){
        synchronized (TAG) {
            try {
                StoredTask storedTask = new StoredTask(nextId(), identifier, data);
                storedTask.update();

                // The record is saved only after conversion succeeds; a null task is dropped
                // unsaved.
                SyncTask task = fromStoredTask(storedTask);
                if (task == null) return;

                StoredTask.getStorage().save(storedTask);
                _tasks.add(task);

                // While running, the new task is still reached because executeNext checks the list
                // size at each step.
                if (_status == Status.Idle)
                    start();
            } catch (Exception ex) {
            }
        }
    }

    public abstract void syncAll();

    public void sync(){
        if(_status == Status.Idle){
            start();
        }
    }

    private void start() {
        // Cancelling a pending retry keeps a manual sync and a scheduled one from both starting a
        // run.
        if(_timer != null) _timer.cancel();
        _status = Status.Running;
        _current = 0;
        executeNext();
    }

    /**
     * Marks the processor idle, so add or sync can start a run before the timer fires.
     */
    private void retry() {
        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                _uiHandler.post(_runnable);
            }
        }, _sleep);

        // Starting at 1000 ms, the wait doubles to 256000, then once more to 512000, and stays
        // there.
        if(_sleep  < 5*60*1000)
            _sleep *= 2; //stop doubling once the wait reaches 5 minutes

        _status = Status.Idle;
    }

    private void executeNext() {
        // After the reload only records not deleted remain, such as failed tasks, so a non-empty
        // list means a retry is needed.
        if(_current >= _tasks.size()){
            synchronized (TAG){
                _status = Status.Idle;
                loadTasks();
                if(_tasks.size() > 0) {
                    retry();
                }
                _current = 0;
            }
            return;
        }

        // Taken on this thread, so the worker does not read the list while add or tryRemove change it.
        final SyncTask current = _tasks.get(_current);
        AsyncTask<Void, TaskProgress, Boolean> task = new AsyncTask<Void, TaskProgress, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                IProgressCallback progress = new IProgressCallback() {
                    @Override
                    public void onProgress(TaskProgress progress) {
                        publishProgress(progress);
                    }
                };
                try {
                    // An exception counts as failure, the same as returning false.
                    return current.execute(progress);
                } catch (Exception ex) {
                    Log.e("Error ejecutando tarea", "Ocurrió un error al ejecutar la tarea", ex);
                }
                return false;
            }

            @Override
            protected void onProgressUpdate(TaskProgress... values) {
                super.onProgressUpdate(values);
                TaskProgress val = values[0];
                TaskProgress result = new TaskProgress();
                result.total = _tasks.size();
                // Finished tasks plus this task's fraction: 5 of 10 while _current is 2 gives 2.5.
                result.current = _current + (val.current / val.total);
                result.currentTask = val.currentTask;
                EventAggregator.publish(ASYNCPROGRESS, this, result);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Only a successful task's record is deleted; a failed one stays stored and comes
                // back on the next reload.
                if(result){
                    synchronized (TAG) {
                        try {
                            StoredTask.getStorage().delete(_tasks.get(_current)._taskId);
                            _sleep = 1000; //reset sleep time for retries
                        } catch (Exception ex) {
                        }
                    }
                }
                // Failed tasks are passed over too, so one failure does not block the rest of the
                // queue.
                _current++; //next task should be executed
                TaskProgress progress = new TaskProgress();
                progress.total = _tasks.size();
                progress.current = _current;
                EventAggregator.publish(ASYNCPROGRESS, this, progress);
                executeNext();
            }
        };
        task.execute();
    }

    /**
     * Handed to SyncTask.execute; each report is published as a combined progress event on the
     * main thread.
     */
    public interface IProgressCallback {
        void onProgress(TaskProgress progress);
    }
}
