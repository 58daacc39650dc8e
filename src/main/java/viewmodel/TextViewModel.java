package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelKt;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import app.database.dao.TextDao;
import com.quadetec.talk.database.AppDatabase;
import entity.TextEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * The saved texts of the database for the activities: the DAO flows as LiveData, and the DAO's
 * suspend calls run on the view model's scope off the main thread.
 */
@SuppressWarnings("unchecked")
public class TextViewModel extends AndroidViewModel {

    private final TextDao textDao;

    private final LiveData<Integer> textCount;

    public TextViewModel(@NonNull Application application) throws NoSuchMethodException, InvocationTargetException {
        super(application);
        textDao = AppDatabase.Companion.getInstance(application).getTextDao();
        textCount = FlowLiveDataConversions.asLiveData(textDao.getCount());
    }

    public LiveData<Integer> getTextCount() {
        return textCount;
    }

    public LiveData<List<TextEntity>> getTexts(String sort) {
        return FlowLiveDataConversions.asLiveData(textDao.getSorted(sort));
    }

    public void insert(TextEntity text) {
        runInBackground((scope, continuation) -> textDao.insert(text, continuation));
    }

    public void delete(TextEntity text) {
        runInBackground((scope, continuation) -> textDao.delete(text, continuation));
    }

    public void deleteAll() {
        runInBackground((scope, continuation) -> textDao.deleteAll(continuation));
    }

    /** Runs a suspend DAO call on the view model's scope, off the main thread. */
    private void runInBackground(Function2<CoroutineScope, Continuation<? super Unit>, Object> call) {
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, call);
    }
}
