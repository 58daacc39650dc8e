/*
 * Checks that FunctionObserver passes each LiveData value to its wrapped function, and that
 * wrappers of one function act as a single observer.
 */
package com.quadetec.talk.activities;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.MutableLiveData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionObserverTest {

  @Test
  public void passesValuesToFunctionAndWrappersOfOneFunctionAreOneObserver() {
    List<Object> seen = new ArrayList<>();
    Function1<Object, Unit> function = value -> {
      seen.add(value);
      return Unit.INSTANCE;
    };
    MutableLiveData<String> data = new MutableLiveData<>();
    data.observeForever(new FunctionObserver(function));
    // This wrapper equals the first one, so LiveData keeps one registration and each value reaches
    // the list once rather than twice.
    data.observeForever(new FunctionObserver(function));
    data.setValue("a");
    data.setValue("b");
    // A third, equal wrapper removes that registration, so c is never recorded.
    data.removeObserver(new FunctionObserver(function));
    data.setValue("c");
    assertEquals(Arrays.asList("a", "b"), seen);
  }
}
