package com.dorromex.persistence.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorromex.persistence.sqlite.builder.SqlTable;
import com.dorromex.persistence.sqlite.builder.SqlTableUpdate;
import com.dorromex.utility.Parameter;

import java.util.List;

/**
 * Each table has separate internal and external versions, and each is migrated on its own.
 */
public class Migrator implements IMigrator
{
    private static final String TAG = Migrator.class.getSimpleName();

    private SQLiteDatabase mDatabase;
    private IVersionDao mVersionDao;
    private MigrationRunner mRunner;

    /**
     * The database is not null-checked, unlike the other two arguments.
     */
    public Migrator(SQLiteDatabase database, IVersionDao versionDao, MigrationRunner runner)
    {
        Parameter.isNotNull(versionDao, "Parameter versionDao must not be null.");
        Parameter.isNotNull(runner, "Parameter runner must not be null.");

        mDatabase = database;
        mVersionDao = versionDao;
        mRunner = runner;
    }

    @Override
    public boolean migrateModel(ModelVersions modelVersions, SqlTable table)
    {
        boolean success = true;

        // Both calls run before the results are checked, so the external migration is attempted
        // even when the internal one fails.
        boolean internalSuccess = migrateInternalModel(table, modelVersions.getInternalVersion(), table.getVersionInternal());
        boolean externalSuccess = migrateExternalModel(table, modelVersions.getExternalVersion(), table.getVersionExternal());

        if (!internalSuccess || !externalSuccess)
        {
            success = false;
        }

        return success;
    }

    /**
     * Migrates for internal models.
     * <p>
     * Gets the list of required updates for internal models.
     * Executes those updates according to the required version.
     */
    private boolean migrateInternalModel(SqlTable table, int oldVersion, int newVersion)
    {
        boolean success = true;

        // Equal versions run nothing and count as success. A stored version above the table's
        // version throws IllegalArgumentException out of migrateModel.
        if (verifyVersionUpgrade(oldVersion, newVersion))
        {
            List<SqlTableUpdate> migrationUpdates = table.getTableUpdatesInternal(oldVersion, newVersion);

            // A null update list is a failure, but the table is not wiped because executeMigration
            // is never reached.
            if (migrationUpdates == null)
            {
                success = false;
            }
            else
            {
                // An empty list succeeds without saving any version, since the loop body never
                // runs.
                success = executeMigration(table, migrationUpdates);
            }

            Log.d(TAG, "Migrated internal " + table.getName() + " success: " + success);
        }

        return success;
    }

    /**
     * Migrates for external models.
     * <p>
     * Gets the list of required updates for external models.
     * Executes those updates according to the required version.
     */
    private boolean migrateExternalModel(SqlTable table, int oldVersion, int newVersion)
    {
        boolean success = true;

        if (verifyVersionUpgrade(oldVersion, newVersion))
        {
            List<SqlTableUpdate> migrationUpdates = table.getTableUpdatesExternal(oldVersion, newVersion);

            if (migrationUpdates == null)
            {
                success = false;
            }
            else
            {
                success = executeMigration(table, migrationUpdates);
            }

            Log.d(TAG, "Migrated external " + table.getName() + " success: " + success);
        }

        return success;
    }

    private boolean verifyVersionUpgrade(int oldVersion, int newVersion)
    {
        boolean upgradeNecessary = false;

        if (oldVersion == newVersion)
        {
            // versions are the same
            upgradeNecessary = false;
        }
        else if (oldVersion > newVersion)
        {
            // stored version is newer than the table's version
            throw new IllegalArgumentException("Upgrade version is lower than current version.");
        }
        else
        {
            upgradeNecessary = true;
        }

        return upgradeNecessary;
    }

    /**
     * Persists a new version of a cached model.
     *
     * @return true if the version was successfully saved; false otherwise
     */
    private boolean saveModelVersion(SqlTable table)
    {
        // Always saves the table's final internal and external versions, not the version of the
        // step being applied.
        ModelVersions modelVersions = new ModelVersions(table.getName(), table.getVersionInternal(), table.getVersionExternal());
        long rowId = mVersionDao.insert(modelVersions, mDatabase);

        // SQLiteDatabase.insert returns -1 on error. Any positive row ID counts as saved.
        return rowId > 0;
    }

    private boolean executeMigration(SqlTable table, List<SqlTableUpdate> migrationStatments)
    {
        boolean success = true;

        for (SqlTableUpdate sqlTableUpdate : migrationStatments)
        {
            // The version is saved before each update, once per update. If saving fails, the
            // short-circuit skips that update, but the loop continues with the rest.
            if (!saveModelVersion(table) || !mRunner.runMigration(mDatabase, sqlTableUpdate))
            {
                success = false;
            }
        }

        // Any single failure drops and recreates the table, losing all rows. Versions saved
        // earlier stay, and false is still returned although the table now has the new schema.
        if (!success)
        {
            Log.d(TAG, "Failed upgrading table " + table.getName() + ". Wiping table.");

            // drop the table and rebuild it with the new schema. We lose all data.
            mDatabase.execSQL(table.toDropStatement());
            mDatabase.execSQL(table.toCreateStatement());
        }

        return success;
    }
}
