/*
 * Tests Storage using StoredTask records: save, lookup by id, 1-based paging, text sorting,
 * delete, reload into a new Storage, id allocation, and recovery from unreadable stored text. The
 * @Before method deletes every stored task so each test starts with an empty store.
 */
package me.numeros.numeroslib.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashSet;
import java.util.Set;

import me.numeros.numeroslib.NumerosLibApp;
import me.numeros.numeroslib.Sync.StoredTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Storage<StoredTask> storage = StoredTask.getStorage();

    @Before
    public void empty() {
        for (StoredTask task : storage.all()) storage.delete(task);
    }

    @Test
    public void savesReadsPagesSortsAndDeletes() {
        StoredTask[] tasks = new StoredTask[12];
        for (int i = 0; i < tasks.length; i++) {
            // Ids run from -1 to 10, so id 3 holds "data4". update is called on each task before
            // it is saved.
            tasks[i] = new StoredTask(i - 1, 7, "data" + i);
            tasks[i].update();
        }
        storage.save(tasks);
        assertEquals("data4", storage.get(3).data);

        Set<Integer> paged = new HashSet<>();
        for (int page = 1; page <= 3; page++)
            for (StoredTask task : storage.list(page, 5)) paged.add(task.id);
        assertEquals(12, paged.size());
        assertEquals(2, storage.list(3, 5).length);
        assertEquals(0, storage.list(4, 5).length);

        // Sorted as text: -1, 0, 1, 10, 2, ...
        StoredTask[] sorted = storage.sorted();
        assertEquals(-1, sorted[0].id);
        assertEquals(10, sorted[3].id);

        storage.delete(3);
        assertNull(storage.get(3));

        // A new Storage sees the 11 tasks left after deleting id 3, so save and delete reached the
        // preferences and not just the first instance.
        Storage<StoredTask> fresh = new Storage<>(StoredTask.class, new StoredTask[0]);
        assertEquals(11, fresh.all().length);
        assertEquals("data5", fresh.get(4).data);
        // The lowest id is -1, so new ids continue downward: -2, then -3.
        assertEquals(-2, fresh.getNewId());
        assertEquals(-3, fresh.getNewId());
    }

    @Test
    public void corruptStoreStartsEmpty() {
        // Writes unparsable text under the class name that a new Storage reads for StoredTask. The
        // store then starts empty and can still save and reload.
        NumerosLibApp.storeString(StoredTask.class.getName(), "not json");
        Storage<StoredTask> fresh = new Storage<>(StoredTask.class, new StoredTask[0]);
        assertEquals(0, fresh.all().length);
        StoredTask task = new StoredTask(1, 7, "data");
        task.update();
        fresh.save(task);
        assertEquals("data", new Storage<>(StoredTask.class, new StoredTask[0]).get(1).data);
    }
}
