package com.dorromex.persistence.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.persistence.migration.IMigrator;
import com.dorromex.persistence.migration.IVersionDao;
import com.dorromex.persistence.migration.MigrationRunner;
import com.dorromex.persistence.migration.Migrator;
import com.dorromex.persistence.migration.ModelVersions;
import com.dorromex.persistence.migration.VersionDao;
import com.dorromex.persistence.sqlite.builder.AnnotationProcessor;
import com.dorromex.persistence.sqlite.builder.SqlTable;
import com.dorromex.persistence.sqlite.builder.VersionCalculator;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 *  This class Validates and insert into Sqlite database
 */
public class SqliteDatastore extends SQLiteOpenHelper {

    private static final String TAG = SqliteDatastore.class.getSimpleName();

    public static final int DATASTORE_ERROR = -1;

    private static final String VERSION_SHARED_PREFERENCES = "databasePreferences";
    private static final String KEY_VERSION = "dbVersion";

    private ConfigManager mConfigManager;
    private IVersionDao mVersionDao;
    private AnnotationProcessor mProcessor;
    private boolean mInitialised;

    private List<Class<?>> mModels = new ArrayList<Class<?>>();

    /**
     * Sqlite Database
     *
     * @param context
     *         The context
     * @param dbName
     *         The database name
     */
    @Deprecated
    public SqliteDatastore(Context context, String dbName) {
        // The stored version is the one calculateVersionNumber last saved, or 1 if none was saved.
        // SQLiteOpenHelper rejects versions below 1.
        super(context, dbName, null, getVersionNumber(context));
        mVersionDao = getVersionDao();
        mConfigManager = getConfigManager(context);
        mProcessor = getModelProcessor();
    }


    /**
     * Sqlite Database that is constructed from a model list.
     */
    public SqliteDatastore(Context context, String dbName, List<Class<?>> models) {
        // The version has to be known when super() runs. It is derived from the model table
        // definitions, so this happens in a static helper before any field is set.
        super(context, dbName, null, calculateVersionNumber(context, models));
        mVersionDao = getVersionDao();
        mConfigManager = getConfigManager(context);
        mProcessor = getModelProcessor();
        mModels = models;
    }


    /**
     * Given the list of models, this method calculates the version number.
     */
    private static int calculateVersionNumber(Context context, List<Class<?>> models) {
        AnnotationProcessor processor = new AnnotationProcessor();
        List<SqlTable> tableList = processor.processClasses(models);
        VersionCalculator versionCalculator = new VersionCalculator();
        int versionNumber = versionCalculator.getDatabaseVersion(tableList);
        SharedPreferences sharedPreferences = context.getSharedPreferences(VERSION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(KEY_VERSION, versionNumber);
        edit.commit();
        return versionNumber;
    }


    /**
     * Get the persistent version number stored in the shared preferences.
     *
     * @param context
     *         The context used to retrieve the shared preferences.
     */
    private static int getVersionNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VERSION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_VERSION, 1);
    }


    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }


    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Setting the flag here makes addModel throw from now on. The version table must exist
        // before the model tables, because creating them reads and writes version rows.
        Parameter.isNotNull(db, "db must not be null");
        mInitialised = true;
        createVersionTable(db);
        createModelTablesUpdateVersions(db);
    }


    /**
     * Version rows are inserted only for models that had no entry, so running this again adds no
     * duplicate rows.
     */
    private void createModelTablesUpdateVersions(SQLiteDatabase db) {
        List<ModelVersions> modelList = createTablesForModels(db);
        for (ModelVersions model : modelList) {
            mVersionDao.insert(model, db);
        }
    }


    /**
     * Create the tables relating to the model class.
     */
    private void createModelTables(SQLiteDatabase db) {
        createTablesForModels(db);
    }


    /**
     * Models that already have a version entry are skipped entirely: their tables are neither
     * created nor changed here. An empty model list gives an empty result.
     */
    private List<ModelVersions> createTablesForModels(SQLiteDatabase db) {
        List<ModelVersions> modelList = new ArrayList<ModelVersions>();
        for (Class<?> model : mModels) {
            //Transform Model
            SqlTable sqlTable = mProcessor.processClass(model);

            // Using the name of the table, determine if it already exists.
            ModelVersions modelVersion = mVersionDao.getModelVersions(db, sqlTable.getName());

            if (modelVersion == null) {
                try {
                    db.execSQL(sqlTable.toCreateStatement());
                } catch (SQLiteException e) {
                    // Creation errors are logged; no version entry is recorded for this model.
                    Log.d(TAG, e.getMessage());
                    continue;
                }

                ModelVersions model4InsertingOnTable = getVersionModel(sqlTable);
                modelList.add(model4InsertingOnTable);
            }
        }
        return modelList;
    }


    private ModelVersions getVersionModel(SqlTable sqlTable) {
        // The version entry takes the table name and both versions as the table definition
        // declares them.
        return new ModelVersions(sqlTable.getName(), sqlTable.getVersionInternal(), sqlTable.getVersionExternal());
    }


    /**
     * Create a table containing the stored versions of any models.
     *
     * @param db
     *         the SqliteDatabase
     */
    private void createVersionTable(SQLiteDatabase db) {
        mVersionDao.createIfNonExistant(db);
    }


    protected IVersionDao getVersionDao() {
        return new VersionDao();
    }


    protected ConfigManager getConfigManager(Context context) {
        return Config.getConfigManager(context);
    }


    protected AnnotationProcessor getModelProcessor() {
        return new AnnotationProcessor();
    }


    protected IMigrator getMigrator(SQLiteDatabase db) {
        return new Migrator(db, mVersionDao, new MigrationRunner());
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Parameter.isNotNull(db, "db must not be null");
        // Tables for new models are created first and recorded at their current versions. The
        // loop below records any model still without an entry at version (1, 1) and migrates it
        // from there.
        mInitialised = true;
        createVersionTable(db);
        createModelTablesUpdateVersions(db);
        // Investigating Model
        IMigrator migrator = getMigrator(db);
        // sqlTables is filled but never read.
        List<SqlTable> sqlTables = new ArrayList<SqlTable>();

        for (Class<?> model : mModels) {
            SqlTable sqlTable = mProcessor.processClass(model);
            sqlTables.add(sqlTable);

            // Using the name of the table, determine if it already exists.
            ModelVersions modelVersion = mVersionDao.getModelVersions(db, sqlTable.getName());
            if (modelVersion == null) {
                modelVersion = new ModelVersions(sqlTable.getName(), 1, 1);
                mVersionDao.insert(modelVersion, db);
            }

            migrateModel(migrator, sqlTable, modelVersion);
        }

        // After every schema upgrade the last sync time goes back to 0, so any sync based on it
        // starts from the beginning.
        mConfigManager.getSyncConfigEditor()
                .setLastSyncTime(0)
                .commit();

    }


    private boolean migrateModel(IMigrator migrator, SqlTable sqlTable, ModelVersions modelVersion) {
        // This returns false when there is no version entry. onUpgrade ignores the result.
        return (modelVersion != null ? migrator.migrateModel(modelVersion, sqlTable) : false);
    }


    /**
     * SQLiteOpenHelper's default onDowngrade throws. With this empty override, opening at a lower
     * version keeps the existing schema and data as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do not yet support this behaviour.
    }


    @Deprecated
    public void addModel(Class<?> clazz) {
        // Models may only be added before the helper first runs onCreate or onUpgrade. If the
        // database opens at its current version, neither runs and the flag stays false.
        if (mInitialised) {
            throw new IllegalStateException("Cannot add models after onCreate or onUpgrade");
        }
        Parameter.isNotNull(clazz, "clazz must not be null");
        mModels.add(clazz);
    }


    /**
     * Store an IStorable object at the specified table
     *
     * @param storable
     *         An IStorable Object
     *
     * @return id of row inserted on successful Insertion; DATASTORE_ERROR (-1) on failure;
     */
    public long insert(ISqliteStorable storable) {
        Parameter.isNotNull(storable, "IStorable must not be null");
        long storeId = DATASTORE_ERROR;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // NULL column being passed because Database does not accept an
            // empty ContentValue
            storeId = db.insert(storable.getTableName(), null, storable.getValues());
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage());
        }
        return storeId;
    }


    /**
     * Store a list of IStorable object at the specified table
     *
     * @param storableList
     *         List of IStorable object
     *
     * @return num of rows inserted on success else DATASTORE_ERROR (-1) on fail.
     */
    public long insert(List<? extends ISqliteStorable> storableList) {
        Parameter.isNotNull(storableList, "List of ISqliteStorable objects must not be null");
        final SQLiteDatabase db = getWritableDatabase();
        // All inserts share one transaction, so either every row is committed or none is. Example:
        // with three items where the second fails, the result is -1 and the first row is rolled
        // back. An empty list returns 0 and commits nothing.
        db.beginTransaction();
        long numStored = 0;
        try {
            for (ISqliteStorable storable : storableList) {
                long storeId;
                storeId = db.insert(storable.getTableName(), null, storable.getValues());
                if (storeId < 0) {
                    // If one insert fails, fail whole method
                    numStored = DATASTORE_ERROR;
                    break;
                } else {
                    numStored++;
                }
            }
            // numStored only counts upwards from 0, so it can equal -1 only after the break or the
            // catch.
            if (numStored != DATASTORE_ERROR) {
                db.setTransactionSuccessful();
            }
        } catch (SQLiteException e) {
            Log.d(TAG, e.getMessage());
            numStored = DATASTORE_ERROR;
        } finally {
            // endTransaction without setTransactionSuccessful rolls back every insert in this
            // call.
            db.endTransaction();
        }
        return numStored;
    }


    /**
     * Updates a list of ISqliteStorable objects within a single transaction.
     *
     * @return true if every object updated exactly one row, false otherwise.
     */
    public boolean update(List<? extends ISqliteStorable> storableList) {
        Parameter.isNotNull(storableList, "List of ISqliteStorable objects must not be null");
        final SQLiteDatabase db = getWritableDatabase();
        // Every item must change exactly one row, or the whole batch is rolled back. A where
        // clause matching zero or several rows counts as failure. An empty list returns true.
        db.beginTransaction();
        boolean success = true;
        try {
            for (ISqliteStorable storable : storableList) {
                // whereArgs is null, so each storable's where clause must be complete, with no '?'
                // placeholders.
                int numRowsUpdated = db.update(storable.getTableName(), storable.getValues(), storable.getWhereClause(), null);
                if (numRowsUpdated != 1) {
                    success = false;
                    break;
                }
            }
            if (success) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return success;
    }


    /**
     * Note that the update method is allowed to throw an SQLiteException if the table being updated does not already exist.
     */
    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        Parameter.isNotNullOrEmpty(tableName, "Parameter table must not be null or empty");
        Parameter.isNotNull(values, "Parameter values must not be null");
        final SQLiteDatabase db = getWritableDatabase();
        // This returns the number of rows changed. No transaction is opened here.
        return db.update(tableName, values, whereClause, whereArgs);
    }


    /**
     * Note that the query method is allowed to throw an SQLiteException if the table being queried does not already exist.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Parameter.isNotNullOrEmpty(table, "table must not be null or empty");
        final SQLiteDatabase db = getReadableDatabase();
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }


    /**
     * Note that the delete method is allowed to throw an SQLiteException if the table being queried does not already exist.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        Parameter.isNotNullOrEmpty(table, "table must not be null or empty");
        final SQLiteDatabase database = getWritableDatabase();
        return database.delete(table, whereClause, whereArgs);
    }

}
