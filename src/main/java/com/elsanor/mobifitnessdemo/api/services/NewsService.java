/*
 * Supplies news lists and single news items as Rx observables, syncing server data into the local
 * ORMLite database and reading it back. A list request fetches from the server, rewrites the News
 * and NewsClubChain tables only when the response reports the resource as modified, then returns
 * the stored rows linked to the default club, newest first. If that fails, it falls back to the
 * stored rows when any exist. A single item is looked up in the database first, and only a miss
 * triggers the same server sync. Public observables run on the io scheduler and deliver on the
 * Android main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.NewsJson;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.database.NewsClubChain;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsService {

    /**
     * Upper bound on lists emitted by getNewsList: with 35 stored items the subscriber gets the
     * first 20 by publish date.
     */
    private static final int NEWS_COUNT = 20;

    private static NewsService sInstance;

    /**
     * Lazily created single instance, synchronized so that concurrent first calls share one
     * object.
     */
    public static synchronized NewsService getInstance() {
        if (sInstance == null) {
            sInstance = new NewsService();
        }
        return sInstance;
    }

    public Observable<List<News>> getNewsList(final long clubId) {
        return getNewsListFromServer(clubId)
                .onErrorResumeNext(throwable -> {
                    // On any server error, reads the stored rows for the default club; an empty
                    // result re-emits the original error rather than an empty list.
                    final List<News> newsList = getNewsListFromDb(getDefaultClubId());

                    return newsList.isEmpty() ? Observable.error(throwable) : Observable.just(newsList);
                })
                .map(newsList -> Stream.of(newsList).limit(NEWS_COUNT).collect(Collectors.toList()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<List<News>> getNewsListFromServer(final long clubId) {
        return ServerApi.getInstance().getNews(clubId)
                .map(serverResponse -> {
                    // An unmodified response leaves the existing rows untouched, so the list
                    // returned below comes from the database either way.
                    if (serverResponse.isResourceModified)
                        saveToDb(serverResponse.result);

                    return getNewsListFromDb(getDefaultClubId());
                });
    }

    /**
     * A result above zero makes getNewsListFromDb filter by club link; zero or less returns every
     * stored news row.
     */
    private long getDefaultClubId() {
        return ClubService.getInstance().getDefaultClubFromCache().getId();
    }

    private List<News> saveToDb(final List<NewsJson> newsJsonList) {
        return DatabaseUtils.callInTransaction(() -> {
            // Both tables are wiped before inserting, so stored news mirrors the latest modified
            // server response instead of accumulating.
            DatabaseHelper.getInstance().clear(News.class);
            DatabaseHelper.getInstance().clear(NewsClubChain.class);

            final RuntimeExceptionDao<News, Long> dao = DatabaseHelper.getInstance().getNewsDao();

            final List<News> result = new ArrayList<>(newsJsonList.size());

            List<Integer> clubIds = new ArrayList<>(1);
            // Every saved item is linked only to the club id held in preferences, narrowed to int.
            clubIds.add((int) Prefs.getLong(R.string.pref_default_club_id));

            for (final NewsJson newsJson : newsJsonList) {
                final News news = new News();

                news.setId(newsJson.id);
                news.setTitle(newsJson.title);
                news.setPublishDate(newsJson.getPublishDate());
                news.setBody(newsJson.body);
                news.setPhoto(newsJson.photo);
                news.setUrl(newsJson.url);

                // The row is created before its club links are written, since the links refer to
                // news.getId().
                dao.create(news);

                //Сохраняем связи между новостью и клубом
                saveNewsClubsToDb(news.getId(), clubIds);

                result.add(news);
            }
            return result;
        });
    }

    //Сохраняем связи между новостью
    private void saveNewsClubsToDb(long newsId, final List<Integer> clubIds) {
        // Writes one NewsClubChain row per club id; an empty list leaves the news unlinked, which
        // hides it from club-filtered reads.
        final RuntimeExceptionDao<NewsClubChain, Long> dao = DatabaseHelper.getInstance().getNewsClubChainDao();
        NewsClubChain newsClub;
        for (Integer clubId : clubIds) {
            newsClub = new NewsClubChain(newsId, clubId);
            dao.create(newsClub);
        }
    }

    private List<News> getNewsListFromDb(final long clubId) {
        try {
            final QueryBuilder<News, Long> query = DatabaseHelper.getInstance().getNewsDao().queryBuilder();
            // Descending publishDate, so the newest item comes first.
            query.orderBy("publishDate", false);

            if (clubId > 0) {
                final QueryBuilder<NewsClubChain, Long> newsClubChainIdQuery = DatabaseHelper.getInstance().getNewsClubChainDao().queryBuilder();
                // The subquery selects the news ids linked to the club, and the outer query keeps
                // only those ids.
                newsClubChainIdQuery.selectColumns("newsId").where().eq("clubId", clubId);
                query.where().in("id", newsClubChainIdQuery);
            }

            return query.query();
        } catch (SQLException e) {
            // SQL failures are logged and yield an empty list, which the fallback in getNewsList
            // treats as having no cached rows.
            LogHelper.printStackTrace(e);
            return new ArrayList<>();
        }
    }

    private Observable<News> getNewsFromDb(final long newsId) {
        // Deferred so the lookup runs at subscription time on the io scheduler, not when getNews
        // is called.
        return Observable.defer(() -> {
            News result = DatabaseHelper.getInstance().getNewsDao().queryForId(newsId);

            return result != null ? Observable.just(result)
                    : Observable.error(new ApiException(ApiErrorType.UNKNOWN_ERROR));
        });
    }

    public Observable<News> getNews(final long newsId, final long clubId) {
        // A missing row surfaces as an error here, which switches to a full server sync followed
        // by a search for newsId.
        return getNewsFromDb(newsId)
                .onErrorResumeNext(throwable -> getNewsFromServer(newsId, clubId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<News> getNewsFromServer(final long newsId, final long clubId) {
        return getNewsListFromServer(clubId)
                .map(newsList -> {
                    News news = Stream.of(newsList)
                            .filter(value -> value.getId() == newsId)
                            .findFirst()
                            .orElse(null);

                    // An id absent from the synced list becomes an error carrying an UNKNOWN_ERROR
                    // ApiException wrapped in a RuntimeException.
                    if (news == null)
                        throw new RuntimeException(new ApiException(ApiErrorType.UNKNOWN_ERROR));

                    return news;
                });
    }
}
