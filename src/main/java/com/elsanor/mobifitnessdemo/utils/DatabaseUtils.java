package com.elsanor.mobifitnessdemo.utils;

import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.j256.ormlite.misc.TransactionManager;

import java.util.concurrent.Callable;

public class DatabaseUtils {

    /**
     * Runs the callable in one transaction of the app database. A checked exception is rethrown
     * wrapped in a RuntimeException, so callers need no try block.
     */
    public static <T> T callInTransaction(Callable<T> callable) {
        try {
            return TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), callable);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
