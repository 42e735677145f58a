/*
 * Copies fields from network JSON trainer and workout objects into their database entities and
 * provides an Rx transformer that subscribes on the IO scheduler and delivers on the Android main
 * thread. ScheduleHelper uses the copy methods when it builds rows from JSON.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.api.network.json.WorkoutJson;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.Workout;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ServicesHelper {

    /**
     * Apply it with Observable.compose so upstream work runs on the IO scheduler and subscribers
     * receive items on the main thread.
     */
    public static class ApplySchedulersTransformer<T> implements Observable.Transformer<T,T> {

        @Override
        public Observable<T> call(Observable<T> listObservable) {
            return listObservable.subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Overwrites the id and every listed field with the JSON values, nulls included; the JSON
     * photo field goes to photoUrl.
     */
    public static void copyTrainerFields(TrainerJson from, Trainer to) {
        to.setId(from.id);
        to.setName(from.name);
        to.setCity(from.city);
        to.setDescription(from.description);
        to.setCoverPhotoUrl(from.coverPhotoUrl);
        to.setPhotoUrl(from.photo);
        to.setPosition(from.position);
        to.setPost(from.post);
        to.setVkUrl(from.vkUrl);
        to.setFacebookUrl(from.facebookUrl);
        to.setInstagramUrl(from.instagramUrl);
    }

    /**
     * Overwrites the id and the listed fields; the color is taken from getColor() rather than from
     * a field.
     */
    public static void copyWorkoutFields(WorkoutJson from, Workout to) {
        to.setId(from.id);
        to.setTitle(from.title);
        to.setType(from.type);
        to.setColor(from.getColor());
        to.setDescription(from.description);
        to.setDuration(from.duration);
    }
}
