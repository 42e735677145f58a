/*
 * Loads the videos of the club whose id is stored as the default club in Prefs and hands the list
 * to VideosFragment, skipping the call if the fragment's view has detached before the result
 * arrives.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.VideoService;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

public class VideosPresenter extends BaseAppPresenter<VideosFragment> {
	public void loadVideos() {
		VideoService.getInstance().getVideos(Prefs.getLong(R.string.pref_default_club_id))
				.subscribe(new SimpleRxSubscriber<List<Video>>() {
					@Override
					public void onNext(List<Video> items) {
						if (isViewAttached()) {
							getView().onVideosLoaded(items);
						}
					}
				});
	}
}
