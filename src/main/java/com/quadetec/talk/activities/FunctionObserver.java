/*
 * Adapts a Kotlin one-argument function into a LiveData Observer: each onChanged value is passed
 * straight to the function. Equality and hashing follow the wrapped function, so two wrappers of
 * the same function compare equal.
 */
package com.quadetec.talk.activities;

import androidx.lifecycle.Observer;

import kotlin.Function;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class FunctionObserver implements Observer, FunctionAdapter {

    private final Function1 function;


    FunctionObserver(Function1 function) {
        this.function = function;
    }


    @Override
    public final Function getFunctionDelegate() {
        return function;
    }

    @Override
    public final void onChanged(Object value) {
        function.invoke(value);
    }

    @Override
    public final boolean equals(Object obj) {
        // Another object is equal only when it is both an Observer and a FunctionAdapter wrapping
        // an equal function.
        return obj instanceof Observer && obj instanceof FunctionAdapter &&
                Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

}
