package com.elsanor.mobifitnessdemo.api;

import android.util.Pair;

import java.util.concurrent.Callable;

import rx.Observable;

public class ApiUtils {

    public interface ApiTask {
        void execute() throws Exception;
    }

    /**
     * Emits one pair of the first items of both observables.
     */
    public static <A, B> Observable<Pair<A, B>> zipInPair(Observable<A> first, Observable<B> second) {
        return Observable.zip(first, second, Pair::new);
    }

    /**
     * Runs the task; a checked exception is rethrown wrapped in a RuntimeException.
     */
    public static void executeWithRuntimeException(ApiTask task) {
        executeWithRuntimeExceptionForResult(() -> {
            task.execute();
            return null;
        });
    }

    public static <T> T executeWithRuntimeExceptionForResult(Callable<T> task) {
        try {
            return task.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
