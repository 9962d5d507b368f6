/*
 * Progress report of current against total, as floats so a partly done task counts as a fraction.
 */
package me.numeros.numeroslib.Sync;

public class TaskProgress {
    public float current;
    public float total;
    public String currentTask;

    public TaskProgress() {
    }

    public TaskProgress(float current, float total, String currentTask){
        this.current = current;
        this.total = total;
        this.currentTask = currentTask;
    }
}
