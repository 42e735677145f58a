/*
 * The app's single SQLite helper over ORMLite, built lazily from the application instance.
 * onCreate creates one table per class in TABLES, in array order. onUpgrade drops them all and
 * calls onCreate, so any version change wipes the stored data. clear empties one table. The typed
 * getters hand out RuntimeExceptionDao objects, which rethrow SQLException as RuntimeException.
 * getInstance needs MobiFitnessApplication.onCreate to have stored the application first.
 */
package com.elsanor.mobifitnessdemo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: one table per entity class below. Everything in it is a cache of the server
 * or local settings, so an upgrade drops and recreates all tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The SQLite file name. Renaming it starts a new, empty file, and the old one is left on the
     * device.
     */
    private static final String DATABASE_NAME = "mobifitness.db";
    /**
     * Raising this number makes the next open call onUpgrade, which drops and recreates every
     * table in TABLES.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * A new entity must be listed here, or its table is never created. An entity removed from this
     * list is no longer dropped on upgrade, so its old table stays in the file.
     */
    private static final Class<?>[] TABLES = {
            Club.class,
            Photo.class,
            News.class,
            NewsClubChain.class,
            Video.class,
            VideoClubChain.class,
            PointsHistory.class,
            PointsInfo.class,
            Sku.class,
            Nomenclature.class,
            NomenclatureType.class,
            NomenclatureSkuChain.class,
            NomenclatureClubChain.class,
            ScheduleItem.class,
            Trainer.class,
            TrainerScheduleChain.class,
            TrainerClubChain.class,
            TrainerGroupChain.class,
            Group.class,
            Workout.class,
            Room.class,
            ScheduleChange.class,
            PersonalScheduleItem.class,
            UserNotificationModel.class,
            SerializedModel.class,
            Weight.class,
            Etag.class
    };

    /**
     * Built once and kept for the life of the process. Reads and writes go through the
     * synchronized getInstance.
     */
    private static DatabaseHelper sInstance;

    /**
     * Private, so getInstance is the only way to build the helper. The null argument selects
     * SQLite's default cursor factory.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads can't each build a helper. It needs
     * MobiFitnessApplication.getInstance() to be set already, because that instance is the context
     * the helper opens the file with.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(MobiFitnessApplication.getInstance());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Tables are created in array order. An SQLException stops the loop, and the tables
            // created before it stay.
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate can't declare SQLException, so the failure is rethrown unchecked and the
            // database open fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // true makes ORMLite ignore errors, for example when a table listed in TABLES
                // doesn't exist in the old file yet.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Recreates every table with the current schema; no cached rows survive an upgrade.
        onCreate(database, connectionSource);
    }

    /**
     * Deletes every row of the table.
     */
    public void clear(Class<?> table) {
        try {
            // Removes all rows but keeps the table and its schema, unlike the drop in onUpgrade.
            TableUtils.clearTable(getConnectionSource(), table);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each getter returns ORMLite's DAO for one entity class. The second type argument must match
     * that class's id field type.
     */
    public RuntimeExceptionDao<Club, Long> getClubDao() {
        return getRuntimeExceptionDao(Club.class);
    }

    public RuntimeExceptionDao<Photo, Long> getPhotoDao() {
        return getRuntimeExceptionDao(Photo.class);
    }

    public RuntimeExceptionDao<News, Long> getNewsDao() {
        return getRuntimeExceptionDao(News.class);
    }

    public RuntimeExceptionDao<NewsClubChain, Long> getNewsClubChainDao() {
        return getRuntimeExceptionDao(NewsClubChain.class);
    }

    public RuntimeExceptionDao<Video, Long> getVideoDao() {
        return getRuntimeExceptionDao(Video.class);
    }

    public RuntimeExceptionDao<VideoClubChain, Long> getVideoClubDao() {
        return getRuntimeExceptionDao(VideoClubChain.class);
    }

    public RuntimeExceptionDao<PointsHistory, Long> getPointsHistoryDao() {
        return getRuntimeExceptionDao(PointsHistory.class);
    }

    public RuntimeExceptionDao<PointsInfo, Long> getPointsInfoDao() {
        return getRuntimeExceptionDao(PointsInfo.class);
    }

    public RuntimeExceptionDao<Sku, Long> getSkuDao() {
        return getRuntimeExceptionDao(Sku.class);
    }

    public RuntimeExceptionDao<Nomenclature, Long> getNomenclatureDao() {
        return getRuntimeExceptionDao(Nomenclature.class);
    }

    public RuntimeExceptionDao<NomenclatureType, Long> getNomenclatureTypeDao() {
        return getRuntimeExceptionDao(NomenclatureType.class);
    }

    /**
     * Keyed by String, as are the schedule-trainer chain, trainer-group chain, nomenclature-club
     * chain and Etag DAOs. TrainerClubChain and NewsClubChain use Long instead.
     */
    public RuntimeExceptionDao<NomenclatureSkuChain, String> getNomenclatureSkuChainDao() {
        return getRuntimeExceptionDao(NomenclatureSkuChain.class);
    }

    public RuntimeExceptionDao<NomenclatureClubChain, String> getNomenclatureClubChainDao() {
        return getRuntimeExceptionDao(NomenclatureClubChain.class);
    }

    public RuntimeExceptionDao<ScheduleItem, Long> getScheduleItemDao() {
        return getRuntimeExceptionDao(ScheduleItem.class);
    }

    public RuntimeExceptionDao<Trainer, Long> getTrainerDao() {
        return getRuntimeExceptionDao(Trainer.class);
    }

    public RuntimeExceptionDao<TrainerScheduleChain, String> getTrainerScheduleChainDao() {
        return getRuntimeExceptionDao(TrainerScheduleChain.class);
    }

    public RuntimeExceptionDao<TrainerClubChain, Long> getTrainerClubDao() {
        return getRuntimeExceptionDao(TrainerClubChain.class);
    }

    public RuntimeExceptionDao<TrainerGroupChain, String> getTrainerGroupDao() {
        return getRuntimeExceptionDao(TrainerGroupChain.class);
    }

    public RuntimeExceptionDao<Group, Long> getGroupDao() {
        return getRuntimeExceptionDao(Group.class);
    }

    public RuntimeExceptionDao<Workout, Long> getWorkoutDao() {
        return getRuntimeExceptionDao(Workout.class);
    }

    public RuntimeExceptionDao<Room, Long> getRoomDao() {
        return getRuntimeExceptionDao(Room.class);
    }

    public RuntimeExceptionDao<ScheduleChange, Long> getScheduleChangeDao() {
        return getRuntimeExceptionDao(ScheduleChange.class);
    }

    public RuntimeExceptionDao<PersonalScheduleItem, Long> getPersonalScheduleDao() {
        return getRuntimeExceptionDao(PersonalScheduleItem.class);
    }

    public RuntimeExceptionDao<UserNotificationModel, Long> getUserNotificationDao() {
        return getRuntimeExceptionDao(UserNotificationModel.class);
    }

    public RuntimeExceptionDao<SerializedModel, Long> getSerializedModelDao() {
        return getRuntimeExceptionDao(SerializedModel.class);
    }

    public RuntimeExceptionDao<Weight, Long> getWeightDao() {
        return getRuntimeExceptionDao(Weight.class);
    }

    public RuntimeExceptionDao<Etag, String> getEtagDao() {
        return getRuntimeExceptionDao(Etag.class);
    }
}
