/*
 * Robolectric tests that insert three texts through TextViewModel in setUp, then read them back
 * through its LiveData in four sort orders, check the counts, and delete one text and then all of
 * them. Every read goes through await, which keeps the LiveData observed and drives the main
 * looper until its value passes a check. tearDown closes the database after each test.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.quadetec.talk.database.AppDatabase;

import entity.TextEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewModelTest {

    private Application app;
    private TextViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        viewModel = new TextViewModel(app);
        // The timestamps are out of insert order, so date order (apple 1000, Cherry 2000, banana
        // 3000) differs from both insert order and name order.
        viewModel.insert(new TextEntity("banana", "Bananas are yellow.", 3000L));
        viewModel.insert(new TextEntity("apple", "An apple a day.", 1000L));
        // The capital C checks that the name order ignores case: A to Z is expected as apple,
        // banana, Cherry.
        viewModel.insert(new TextEntity("Cherry", "Cherries are red.", 2000L));
    }

    @After
    public void tearDown() {
        com.quadetec.talk.AppTestSupport.closeDatabase();
    }

    @Test
    public void savedTextsReadBackInEachOrderWithCounts() throws Exception {
        // Waiting for size 3 skips any earlier value that holds fewer than all three inserts.
        List<TextEntity> texts = await(viewModel.getTexts("By name: A to Z"), l -> l.size() == 3);
        assertEquals(List.of("apple", "banana", "Cherry"), titles(texts));
        TextEntity apple = texts.get(0);
        assertEquals("An apple a day.", apple.getDetail());
        assertEquals(1000L, apple.getCreatedOn());
        assertEquals(List.of("Cherry", "banana", "apple"),
                titles(await(viewModel.getTexts("By name: Z to A"), l -> l.size() == 3)));
        assertEquals(List.of("apple", "Cherry", "banana"),
                titles(await(viewModel.getTexts("By date: old to new"), l -> l.size() == 3)));
        assertEquals(List.of("banana", "Cherry", "apple"),
                titles(await(viewModel.getTexts("By date: new to old"), l -> l.size() == 3)));
        assertEquals(3, (int) await(viewModel.getTextCount(), c -> c == 3));

        // The tag row is written with raw SQL, bypassing any view model, so TagViewModel's count
        // of 1 also shows that the tag table starts each test empty.
        AppDatabase.getInstance().getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO table_tags_room (tag_text, tag_created_on) VALUES (?, ?)", new Object[]{"news", 5L});
        assertEquals(1, (int) await(new TagViewModel(app).getTagCount(), c -> c == 1));
    }

    @Test
    public void deleteOneThenDeleteAll() {
        LiveData<List<TextEntity>> texts = viewModel.getTexts("By name: A to Z");
        // In A to Z order, index 1 is banana.
        TextEntity banana = await(texts, l -> l.size() == 3).get(1);
        viewModel.delete(banana);
        // The same LiveData is awaited again, so it must refresh itself after the delete.
        assertEquals(List.of("apple", "Cherry"), titles(await(texts, l -> l.size() == 2)));
        assertEquals(2, (int) await(viewModel.getTextCount(), c -> c == 2));

        viewModel.deleteAll();
        await(texts, List::isEmpty);
        assertEquals(0, (int) await(viewModel.getTextCount(), c -> c == 0));
    }

    private static List<String> titles(List<TextEntity> texts) {
        List<String> titles = new ArrayList<>();
        for (TextEntity text : texts) titles.add(text.getTitle());
        return titles;
    }

    /** Observes the LiveData and runs the main looper until a value passes the check (Room works off the main thread). */
    private static <T> T await(LiveData<T> data, Predicate<T> check) {
        // The no-op observer keeps the LiveData active, so it loads and updates its value while
        // the loop polls getValue.
        Observer<T> observer = value -> { };
        data.observeForever(observer);
        try {
            long end = System.currentTimeMillis() + 10_000;
            while (true) {
                // Runs the tasks queued on the main looper, so results posted from background work
                // reach the LiveData.
                shadowOf(Looper.getMainLooper()).idle();
                T value = data.getValue();
                if (value != null && check.test(value)) return value;
                // After 10 seconds, the failure message shows the last value seen.
                if (System.currentTimeMillis() > end) fail("still " + value);
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // Removing the observer stops this LiveData from staying active between calls.
            data.removeObserver(observer);
        }
    }
}
