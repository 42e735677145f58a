/*
 * Loads, from the local database, the workouts scheduled at one club. It wraps a synchronous
 * ORMLite query in an RxJava Observable that runs on the io scheduler and delivers on the Android
 * main thread. getInstance returns a shared instance that is created lazily.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkoutService {

    private static WorkoutService sInstance;
    public synchronized static WorkoutService getInstance() {
        if (sInstance == null) {
            sInstance = new WorkoutService();
        }
        return sInstance;
    }


    public Observable<List<Workout>> getWorkoutFromDb(final long clubId) {

        // Each subscription runs the query once, emits a single list and completes. A SQLException
        // becomes onError, but runtime exceptions are not caught inside call.
        return Observable.create(new Observable.OnSubscribe<List<Workout>>() {

            @Override
            public void call(Subscriber<? super List<Workout>> subscriber) {
                try {
                    subscriber.onNext(getWorkoutsFromDbSync(clubId));
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // Workouts that appear in the club's schedule, sorted by title
    private List<Workout> getWorkoutsFromDbSync(long clubId) throws SQLException {
        // The subquery gives the distinct workout ids of this club's schedule items, and the outer
        // query keeps only the workouts whose id is in that set.
        QueryBuilder<ScheduleItem, Long> subQuery = DatabaseHelper.getInstance().getScheduleItemDao().queryBuilder().selectColumns(
                "workout_id").distinct();
        subQuery.where().eq("club_id", clubId);
        // Sorted by title ascending. A club with no schedule items yields an empty list, not an
        // error.
        return DatabaseHelper.getInstance().getWorkoutDao().queryBuilder().orderBy("title", true).where()
                .in("id", subQuery)
                .query();
    }
}
