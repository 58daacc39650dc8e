/*
 * Exposes the tag table's row count as LiveData. It is built once from the database's DAO flow, so
 * every observer of one view model shares the same object.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;

import java.lang.reflect.InvocationTargetException;

import com.quadetec.talk.database.AppDatabase;

/** The number of stored tags, as LiveData. */
@SuppressWarnings("unchecked")
public class TagViewModel extends AndroidViewModel {

    private final LiveData<Integer> tagCount;

    public TagViewModel(@NonNull Application application) throws NoSuchMethodException, InvocationTargetException {
        super(application);
        // asLiveData collects the flow only while the LiveData has active observers, so counts
        // arrive once something observes getTagCount().
        tagCount = FlowLiveDataConversions.asLiveData(
                AppDatabase.Companion.getInstance(application).getTagDao().getCount());
    }

    public LiveData<Integer> getTagCount() {
        return tagCount;
    }
}
