/*
 * Fetches a single video by id from VideoService and hands it to ShareVideoActivity.onDataLoaded.
 * Only onNext is overridden, so errors fall to SimpleRxSubscriber's default handling, and the
 * activity stays in its loading state.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.VideoService;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class ShareVideoPresenter extends BaseAppPresenter<ShareVideoActivity> {
    public void loadData(long videoId) {
        VideoService.getInstance().getVideo(videoId).subscribe(new SimpleRxSubscriber<Video>() {
            @Override
            public void onNext(final Video video) {
                runViewAction(() -> getView().onDataLoaded(video));
            }
        });
    }
}
