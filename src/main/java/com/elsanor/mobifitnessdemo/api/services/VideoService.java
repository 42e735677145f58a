/*
 * Supplies the video list and single videos as RxJava Observables, keeping a local ORMLite cache
 * in step with the server. getVideos asks ServerApi for a club's videos and rewrites the Video and
 * VideoClubChain tables only when the response reports modified content. It then reads the list
 * back from the database on both the success and the error path, so callers get cached rows even
 * when the network fails. getVideo reads only the cache. All work runs on the io scheduler, and
 * results are delivered on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.VideoJson;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.database.VideoClubChain;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoService {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls cannot
     * build two instances.
     */
    private static VideoService sInstance;

    public static synchronized VideoService getInstance() {
        if (sInstance == null) {
            sInstance = new VideoService();
        }
        return sInstance;
    }

    /**
     * The clubId argument only picks the server request. The cached list is filtered by the
     * default club id from ClubService, and the emitted list is cut to its first 20 entries, which
     * are the newest by publish date.
     */
    public Observable<List<Video>> getVideos(long clubId) {
        return ServerApi.getInstance().getVideos(clubId).map(response -> {
            if (response.isResourceModified) {
                saveToDb(response.result);
            }
            return getVideosFromDb(getDefaultClubId());
        }).onErrorResumeNext(throwable -> {
            // Fall back to cached videos when the request fails
            List<Video> result = getVideosFromDb(getDefaultClubId());
            // An empty cache leaves nothing to show, so the original network error is passed on.
            // Any non-empty cache is emitted instead, even if it is stale.
            return result.isEmpty() ? Observable.error(throwable) : Observable.just(result);
        }).map(videos -> Stream.of(videos).limit(20).collect(Collectors.toList()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private long getDefaultClubId() {
        return ClubService.getInstance().getDefaultClubFromCache().getId();
    }

    private List<Video> saveToDb(List<VideoJson> json) {
        // Clearing and refilling run inside one DatabaseUtils.callInTransaction call, so the
        // server list fully replaces the cache rather than merging with it.
        return DatabaseUtils.callInTransaction(() -> {
            DatabaseHelper.getInstance().clear(Video.class);
            DatabaseHelper.getInstance().clear(VideoClubChain.class);
            RuntimeExceptionDao<Video, Long> dao = DatabaseHelper.getInstance().getVideoDao();
            List<Video> result = new ArrayList<>(json.size());
            List<Integer> clubIds = new ArrayList<>(1);
            // Every saved video is linked only to the default club id read from Prefs, narrowed to
            // int for VideoClubChain.
            clubIds.add((int) Prefs.getLong(R.string.pref_default_club_id));
            for (VideoJson jsonItem : json) {
                Video item = new Video();
                item.setId(jsonItem.id);
                item.setTitle(jsonItem.title);
                item.setPublishDate(jsonItem.getPublishDate());
                item.setUrl(jsonItem.url);
                item.setPreviewUrl(jsonItem.previewUrl);
                dao.create(item);
                // The link row is created right after its video row, using the same id taken from
                // the JSON.
                saveVideosClubsToDb(jsonItem, clubIds);
                result.add(item);
            }
            return result;
        });
    }

    private void saveVideosClubsToDb(VideoJson json, List<Integer> clubIds) {
        RuntimeExceptionDao<VideoClubChain, Long> dao = DatabaseHelper.getInstance().getVideoClubDao();
        for (int clubId : clubIds) {
            VideoClubChain videoClub = new VideoClubChain(json.id, clubId);
            dao.create(videoClub);
        }
    }

    private List<Video> getVideosFromDb(long clubId) {
        return ApiUtils.executeWithRuntimeExceptionForResult(() -> {
            QueryBuilder<Video, Long> query = DatabaseHelper.getInstance().getVideoDao().queryBuilder();
            // Sorting descending puts the newest video first, which is why the limit(20) in
            // getVideos keeps the most recent ones.
            query.orderBy("publishDate", false);
            // A clubId of 0 or below skips the filter and returns every cached video. For example,
            // clubId 5 returns only the videos whose id appears as videoId in a VideoClubChain row
            // with clubId 5.
            if (clubId > 0) {
                QueryBuilder<VideoClubChain, Long> chainQuery = DatabaseHelper.getInstance().getVideoClubDao().queryBuilder();
                chainQuery.selectColumns("videoId").where().eq("clubId", clubId);
                query.where().in("id", chainQuery);
            }
            return query.query();
        });
    }

    public Observable<Video> getVideo(long videoId) {
        // defer runs the lookup at each subscription, on the io thread, rather than at call time.
        return Observable.defer(() -> {
            Video result = DatabaseHelper.getInstance().getVideoDao().queryForId(videoId);
            // An id with no cached row becomes an ApiException of type UNKNOWN_ERROR.
            return result != null ? Observable.just(result) : Observable.error(new ApiException(ApiErrorType.UNKNOWN_ERROR));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
