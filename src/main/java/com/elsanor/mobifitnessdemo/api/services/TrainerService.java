/*
 * Loads gym trainers from the server, stores them with their club and group links in a local
 * ORMLite database, and reads them back from that database with sorting and a saved group filter
 * applied. In getTrainers, a response marked as modified is first written by saveToDb inside a
 * transaction, and the result list is then re-read through getTrainersFromDbSync.
 * LoadedTrainersInfo, kept in preferences, records which club ids have been saved, so
 * getTrainersDbFirst can skip the network for them. Public observables run their work on the io
 * scheduler and deliver results on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.GroupJson;
import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Group;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.TrainerClubChain;
import com.elsanor.mobifitnessdemo.database.TrainerFilter;
import com.elsanor.mobifitnessdemo.database.TrainerGroupChain;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TrainerService {

    private static TrainerService sInstance;

    /**
     * Lazily creates the single shared instance; synchronized so that two first calls racing on
     * different threads still end up with one object.
     */
    public static synchronized TrainerService getInstance() {
        if (sInstance == null) {
            sInstance = new TrainerService();
        }
        return sInstance;
    }

    public Observable<List<Trainer>> getTrainers(long clubId) {
        // A positive clubId asks for that club's trainers; zero or a negative id asks for every
        // trainer, and the same value later selects the database branch in removeTrainers and
        // getTrainersFromDbSync.
        Observable<ServerResponse<List<TrainerJson>>> trainersRequest = clubId > 0
                ? ServerApi.getInstance().getTrainersForClub(clubId)
                : ServerApi.getInstance().getAllTrainers();

        return trainersRequest
                .map(listServerResponse -> {
                    // An unmodified response leaves the stored rows untouched, and the list below
                    // is still served from the database.
                    if (listServerResponse.isResourceModified) {
                        saveToDb(listServerResponse.result, clubId);
                    }

                    return getTrainersFromDbSync(clubId);
                })
                .onErrorResumeNext(throwable -> {
                    // On a network or save error the stored list is used instead; only when
                    // nothing is stored is the original error passed on, so callers get offline
                    // data whenever any exists.
                    List<Trainer> dbResult = getTrainersFromDbSync(clubId);
                    return dbResult.isEmpty() ? Observable.error(throwable) : Observable.just(dbResult);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Trainer>> getAllTrainersDbFirst(long clubId) {
        return getTrainersDbFirst(clubId);
    }

    private Observable<List<Trainer>> getTrainersFromDb(long clubId) {
        // defer runs the query at subscription time on the io thread rather than when the
        // observable is built.
        return Observable
                .defer(() -> Observable.just(getTrainersFromDbSync(clubId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                ;
    }

    // Reads from the local database once trainers for this club have been loaded before
    public Observable<List<Trainer>> getTrainersDbFirst(long clubId) {
        // After a full load, saveToDb records clubId 0 as well, so the all-trainers list also goes
        // database-first once it has been saved.
        LoadedTrainersInfo loadedTrainersInfo = getLoadedTrainersInfo();
        if (loadedTrainersInfo.getIds().contains(clubId)) {
            return getTrainersFromDb(clubId);
        }

        // The network path records the club only when the response was modified and saveToDb ran.
        return getTrainers(clubId);
    }

    private List<Trainer> saveToDb (List<TrainerJson> trainersJson, long clubId) {
        // Deletion, inserts and the preference write run in this order, so an exception before the
        // last step leaves the club unrecorded.
        return DatabaseUtils.callInTransaction(() -> {
            // For one club only its links are dropped; trainer rows stay and are refreshed below,
            // which keeps trainers shared with other clubs.
            removeTrainers(clubId);
            RuntimeExceptionDao<Trainer, Long> trainerDao = DatabaseHelper.getInstance().getTrainerDao();
            List<Trainer> listTrainer = new ArrayList<>(trainersJson.size());

            for (TrainerJson trainerJson : trainersJson) {
                Trainer trainer = new Trainer();
                ServicesHelper.copyTrainerFields(trainerJson, trainer);

                saveTrainerClubConnectionToDb(trainerJson);
                saveTrainerGroupsConnectionToDb(trainerJson);

                // createOrUpdate lets a trainer kept from an earlier load be updated rather than
                // inserted a second time.
                trainerDao.createOrUpdate(trainer);
                listTrainer.add(trainer);
            }
            LoadedTrainersInfo loadedTrainersInfo = getLoadedTrainersInfo();
            loadedTrainersInfo.addId(clubId);
            Prefs.putObject(R.string.pref_loaded_trainers, loadedTrainersInfo);

            return listTrainer;
        });
    }

    private LoadedTrainersInfo getLoadedTrainersInfo() {
        LoadedTrainersInfo loadedTrainersInfo = Prefs.getObject(R.string.pref_loaded_trainers, LoadedTrainersInfo.class);
        if (loadedTrainersInfo == null) {
            loadedTrainersInfo = new LoadedTrainersInfo();
        }

        return loadedTrainersInfo;
    }

    private void removeTrainers(long clubId) throws SQLException {
        // Example: clubId 3 deletes only TrainerClubChain rows with clubId 3, while clubId 0
        // empties both the trainer and trainer–club tables.
        if (clubId > 0) {
            DeleteBuilder<TrainerClubChain, Long> deleteBuilder = DatabaseHelper.getInstance().getTrainerClubDao().deleteBuilder();
            deleteBuilder.where().eq("clubId", clubId);
            deleteBuilder.delete();
        } else {
            DatabaseHelper.getInstance().clear(Trainer.class);
            DatabaseHelper.getInstance().clear(TrainerClubChain.class);
        }
    }

    private void saveTrainerClubConnectionToDb(TrainerJson trainer) {
        for (long clubId : trainer.getClubs()) {
            // Creates a bare club row when none exists, so every stored link points at a club row.
            saveClub(clubId);

            // Links to other clubs survive a one-club reload, so only missing links are created.
            ScheduleHelper.saveTrainerClubConnection(trainer, clubId);
        }
    }

    private void saveTrainerGroupsConnectionToDb(TrainerJson trainer) {
        RuntimeExceptionDao<TrainerGroupChain, String> trainerGroupDao = DatabaseHelper.getInstance().getTrainerGroupDao();
        RuntimeExceptionDao<Group, Long> groupDao = DatabaseHelper.getInstance().getGroupDao();

        for (GroupJson groupJson : trainer.getGroups()) {
            Group group = new Group(groupJson);
            // An existing group row is kept unchanged; only groups not yet stored are inserted
            // from the JSON.
            groupDao.createIfNotExists(group);

            TrainerGroupChain chain = new TrainerGroupChain(trainer.id, groupJson.id);
            trainerGroupDao.createOrUpdate(chain);
        }
    }

    private void saveClub(long clubId) {
        RuntimeExceptionDao<Club, Long> clubDao = DatabaseHelper.getInstance().getClubDao();
        Club club = clubDao.queryForId(clubId);
        // The placeholder carries only the id; any other club fields are left at their defaults.
        if (club == null) {
            club = new Club();
            club.setId(clubId);
            clubDao.create(club);
        }
    }

    private List<Trainer> getTrainersFromDbSync(long clubId) {
        try {
            QueryBuilder<Trainer, Long> trainerBuilder = DatabaseHelper.getInstance().getTrainerDao().queryBuilder();
            // Sorted by position descending, then name ascending: positions 5, 5 and 1 give both
            // 5s in name order, then the 1.
            trainerBuilder.orderBy("position", false);
            trainerBuilder.orderBy("name", true);

            Where<Trainer, Long> where = null;
            // Restricts trainers to ids found in TrainerClubChain for this club, using a subquery
            // on trainerId.
            if (clubId > 0) {
                QueryBuilder<TrainerClubChain, Long> trainerClubBuilder = DatabaseHelper.getInstance().getTrainerClubDao().queryBuilder();
                trainerClubBuilder.selectColumns("trainerId").where().eq("clubId", clubId);
                where = trainerBuilder.where();
                where.in("id", trainerClubBuilder);
            }

            TrainerFilter trainerFilter = Prefs.getTrainerFilter(clubId);
            // A saved, enabled filter adds a second subquery on group links. Without a club
            // condition it starts the where clause; otherwise it is ANDed in. For example, club 3
            // with groups {7} gives id IN (club 3 trainers) AND id IN (group 7 trainers).
            if (trainerFilter != null && trainerFilter.isEnabled()) {
                QueryBuilder<TrainerGroupChain, String> builderChain = DatabaseHelper.getInstance().getTrainerGroupDao().queryBuilder();
                builderChain.selectColumns("trainerId").where().in("groupId", trainerFilter.getGroups().toArray());
                if (where == null) {
                    where = trainerBuilder.where();
                } else {
                    where.and();
                }
                where.in("id", builderChain);
            }

            return trainerBuilder.query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            // Query failures are logged and return an empty list, which in getTrainers' fallback
            // causes the network error to be passed on.
            return new ArrayList<>();
        }
    }

    public Observable<Trainer> getTrainer(long trainerId) {
        return Observable
                .defer(() -> {
                    RuntimeExceptionDao<Trainer, Long> trainerDao = DatabaseHelper.getInstance().getTrainerDao();
                    Trainer trainer = trainerDao.queryForId(trainerId);
                    // A missing id reaches the subscriber as onError rather than as a null item.
                    return trainer != null ? Observable.just(trainer) : Observable.error(new Exception("no trainer with such id"));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Group>> getAllGroups(long clubId) {
        return Observable
                .defer(() -> Observable.just(getGroupsFromDb(clubId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds nested subqueries: ids of trainers linked to the club, then the group ids of those
     * trainers, then those groups ordered by title. With no branch for clubId 0, that value
     * matches only links stored under club 0.
     */
    private List<Group> getGroupsFromDb(long clubId) {
        QueryBuilder<Trainer, Long> trainerBuilder = DatabaseHelper.getInstance().getTrainerDao().queryBuilder();
        trainerBuilder.selectColumns("id");
        try {
            QueryBuilder<TrainerClubChain, Long> trainerClubBuilder = DatabaseHelper.getInstance().getTrainerClubDao().queryBuilder();
            trainerClubBuilder.selectColumns("trainerId").where().eq("clubId", clubId);
            trainerBuilder.where().in("id", trainerClubBuilder);

            QueryBuilder<TrainerGroupChain, String> trainerGroupBuilder = DatabaseHelper.getInstance().getTrainerGroupDao().queryBuilder();
            trainerGroupBuilder.selectColumns("groupId");
            trainerGroupBuilder.where().in("trainerId", trainerBuilder);

            return DatabaseHelper.getInstance().getGroupDao().queryBuilder().orderBy("title", true).where().in("id", trainerGroupBuilder).query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            return new ArrayList<>();
        }
    }

    // Club ids whose trainers have already been stored in the database
    private static class LoadedTrainersInfo {
        /**
         * Created lazily so a fresh or deserialized instance with no list reads as empty; addId
         * appends without checking, so one club id can appear more than once, which contains
         * tolerates.
         */
        private ArrayList<Long> ids;

        public ArrayList<Long> getIds() {
            if (ids == null) {
                ids = new ArrayList<>();
            }
            return ids;
        }

        public void addId(long id) {
            getIds().add(id);
        }
    }
}
