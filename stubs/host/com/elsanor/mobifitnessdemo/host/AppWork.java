package com.elsanor.mobifitnessdemo.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.internal.schedulers.EventLoopsScheduler;
import rx.plugins.RxJavaObservableExecutionHook;
import rx.plugins.RxJavaSchedulersHook;
import rx.subscriptions.BooleanSubscription;

/**
 * Part of the phone's stand-in (test scope): follows the app's background work, so that
 * {@link Device#settle} waits until it has ended rather than for a quiet spell. RxJava takes the
 * two hooks below from the system properties that the build sets (pom.xml, surefire):
 * {@link Tasks} notes each task given to the computation, io and new-thread schedulers until it
 * has run or is cancelled (a delayed one from when it is due), {@link Requests} each server
 * request (run on Retrofit's own threads) until its answer or error has been handed on. Each is
 * noted by the thread that starts it, before that thread's own work ends, so no step between them
 * goes unseen.
 */
public final class AppWork {

    /** Work not ended yet, with the time (System.nanoTime) from which it is due. */
    private static final Map<Subscription, Long> PENDING = new ConcurrentHashMap<>();

    private AppWork() {
    }

    /** True while a task that is due, or a request, has not ended. */
    static boolean pending() {
        long now = System.nanoTime();
        PENDING.keySet().removeIf(Subscription::isUnsubscribed);
        return PENDING.values().stream().anyMatch(due -> due - now <= 0);
    }

    private static Subscription note(Subscription work, long due) {
        PENDING.put(work, due);
        return work;
    }

    /** RxJava's schedulers hook: its computation, io and new-thread schedulers, their tasks noted. */
    public static class Tasks extends RxJavaSchedulersHook {

        @Override
        public Scheduler getComputationScheduler() {
            return noted(new EventLoopsScheduler());
        }

        @Override
        public Scheduler getIOScheduler() {
            return own("rx.schedulers.CachedThreadScheduler");
        }

        @Override
        public Scheduler getNewThreadScheduler() {
            return own("rx.schedulers.NewThreadScheduler");
        }

        /** RxJava's own scheduler of this class, which is not public, its tasks noted. */
        private static Scheduler own(String name) {
            try {
                java.lang.reflect.Constructor<?> scheduler = Class.forName(name).getDeclaredConstructor();
                scheduler.setAccessible(true);
                return noted((Scheduler) scheduler.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Scheduler noted(Scheduler scheduler) {
            return new Scheduler() {
                @Override
                public Worker createWorker() {
                    Worker worker = scheduler.createWorker();
                    return new Worker() {
                        @Override
                        public Subscription schedule(Action0 action) {
                            return note(worker.schedule(action), System.nanoTime());
                        }

                        @Override
                        public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                            return note(worker.schedule(action, delay, unit), System.nanoTime() + unit.toNanos(delay));
                        }

                        @Override
                        public void unsubscribe() {
                            worker.unsubscribe();
                        }

                        @Override
                        public boolean isUnsubscribed() {
                            return worker.isUnsubscribed();
                        }
                    };
                }
            };
        }
    }

    /** RxJava's observable hook: a request of a Retrofit interface is noted until it ends. */
    public static class Requests extends RxJavaObservableExecutionHook {

        @Override
        public <T> Observable.OnSubscribe<T> onCreate(Observable.OnSubscribe<T> onSubscribe) {
            if (!onSubscribe.getClass().getName().startsWith("retrofit.")) {
                return onSubscribe;
            }
            return subscriber -> {
                BooleanSubscription request = BooleanSubscription.create();
                subscriber.add(note(request, System.nanoTime()));
                onSubscribe.call(new Subscriber<T>(subscriber) {
                    @Override
                    public void onNext(T value) {
                        subscriber.onNext(value);
                    }

                    @Override
                    public void onCompleted() {
                        try {
                            subscriber.onCompleted();
                        } finally {
                            request.unsubscribe();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            subscriber.onError(e);
                        } finally {
                            request.unsubscribe();
                        }
                    }
                });
            };
        }
    }
}
