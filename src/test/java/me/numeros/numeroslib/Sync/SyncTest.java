/*
 * Drives a BaseTaskProcessor subclass whose tasks behave according to their identifier. The tasks
 * talk to the test through static latches and lists shared by the worker thread and the test
 * thread. Holding task 1 on a latch lets a test look at or remove queue entries while one task is
 * running. Task 2's failure times are recorded so the retry gap can be measured. @Before empties
 * storage and renews the latches and lists so one test's state never reaches the next.
 */
package me.numeros.numeroslib.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import me.numeros.numeroslib.Await;
import me.numeros.numeroslib.Events.EventAggregator;
import me.numeros.numeroslib.Events.EventSubscriber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    static CountDownLatch release;
    static CountDownLatch started;
    /**
     * Appended on the thread that runs tasks and read by the test only once Await sees the
     * expected state.
     */
    static final List<Long> failedRuns = new ArrayList<>();
    static final List<String> done = new ArrayList<>();

    /** As an app writes it: 1 waits for release and succeeds, 2 always fails, 3 succeeds. */
    static class Processor extends BaseTaskProcessor {
        @Override
        protected SyncTask fromStoredTask(StoredTask stored) {
            return new SyncTask(stored.id, stored.data) {
                @Override
                public boolean execute(BaseTaskProcessor.IProgressCallback progress) {
                    if (stored.identifier == 1) {
                        try {
                            // started tells a test that task 1 is really running before it touches
                            // the queue.
                            started.countDown();
                            release.await();
                        } catch (InterruptedException ex) {
                            return false;
                        }
                        // The event the test receives for this call has current 0.5 and total 2,
                        // and a later event has current 1.
                        progress.onProgress(new TaskProgress(1, 2, "upload"));
                    } else if (stored.identifier == 2) {
                        failedRuns.add(System.currentTimeMillis());
                        return false;
                    }
                    done.add(stored.data);
                    return true;
                }
            };
        }

        @Override
        public void syncAll() {
            sync();
        }
    }

    @Before
    public void empty() {
        for (StoredTask task : StoredTask.getStorage().all()) StoredTask.getStorage().delete(task);
        release = new CountDownLatch(1);
        started = new CountDownLatch(1);
        failedRuns.clear();
        done.clear();
    }

    @Test
    public void runsStoredTasksAndRetriesFailures() throws Exception {
        List<TaskProgress> events = new ArrayList<>();
        EventSubscriber subscriber = (name, publisher, data) -> events.add((TaskProgress) data);
        // Subscribing before any add means the first progress event is not missed.
        EventAggregator.subscribe(BaseTaskProcessor.ASYNCPROGRESS, subscriber);

        Processor processor = new Processor();
        processor.add(1, "upload");
        processor.add(2, "broken");
        processor.add(3, "waiting");
        assertEquals(3, StoredTask.getStorage().all().length);
        // queue gives tasks in the order they were added. The running task 1 can't be removed, but
        // the waiting task 3 can, and removing it also deletes its stored record, leaving 2.
        SyncTask[] queue = processor.queue();
        assertEquals(BaseTaskProcessor.Status.Running, processor.getStatus());
        assertFalse(processor.tryRemove(queue[0]));
        assertTrue(processor.tryRemove(queue[2]));
        assertEquals(2, StoredTask.getStorage().all().length);

        release.countDown();
        Await.until(() -> failedRuns.size() == 2 && processor.getStatus() == BaseTaskProcessor.Status.Idle);
        // Two failures of task 2 at least 900 ms apart show that a failed task is retried only
        // after a delay.
        assertTrue(failedRuns.get(1) - failedRuns.get(0) >= 900);
        StoredTask[] left = StoredTask.getStorage().all();
        // Only the failing task is still stored; the completed upload's record was deleted.
        assertEquals(1, left.length);
        assertEquals("broken", left[0].data);

        TaskProgress first = events.get(0);
        assertEquals("upload", first.currentTask);
        assertEquals(0.5f, first.current, 0);
        assertEquals(2f, first.total, 0);
        assertEquals(1f, events.get(1).current, 0);

        EventAggregator.unsubscribe(BaseTaskProcessor.ASYNCPROGRESS, subscriber);
        // Unsubscribing first keeps events unchanged. Removing the last task and running another
        // pass leaves storage empty.
        assertTrue(processor.tryRemove(processor.queue()[0]));
        processor.sync();
        assertEquals(0, StoredTask.getStorage().all().length);
    }

    @Test
    public void removingAnEarlierTaskDuringAPassKeepsTheRunningOne() throws Exception {
        Processor processor = new Processor();
        // Task 2 is added ahead of task 1, so at removal time it comes before the running task in
        // the queue.
        processor.add(2, "broken");
        processor.add(1, "upload");
        processor.add(3, "after");
        Await.until(() -> started.getCount() == 0);
        // Removing the earlier entry during the pass must neither disturb task 1 nor skip task 3,
        // as the contents of done confirm.
        assertTrue(processor.tryRemove(processor.queue()[0]));

        release.countDown();
        Await.until(() -> processor.getStatus() == BaseTaskProcessor.Status.Idle
                && StoredTask.getStorage().all().length == 0);
        assertEquals(List.of("upload", "after"), done);
    }
}
