/*
 * Stores the application instance id and token as two strings in a private preferences file. save
 * writes both and commits synchronously, returning the commit result. load rebuilds an
 * ApplicationModel only when both strings are present. clear removes both keys. Every method opens
 * the preferences by name through the stored context, so all three share that one file.
 */
package com.dorromex.tappointauth.application.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorromex.tappointauth.application.model.ApplicationModel;

import javax.inject.Inject;

/**
 * Shared preferences based implementation of the {@link IApplicationDao} interface for managing
 * application details.
 */
public class ApplicationSharedPreferencesDao implements IApplicationDao {
    private static final String TAG = ApplicationSharedPreferencesDao.class.getSimpleName();

    private static final String PREFERENCES = "app.instance.preferences";
    private static final String TOKEN = "app.token";
    private static final String INSTANCE_ID = "app.id";
    private final Context mContext;

    /**
     * Constructs a new instance.
     *
     * @param context The current context.
     */
    @Inject
    public ApplicationSharedPreferencesDao(final Context context) {
        mContext = context;
    }

    @Override
    public boolean save(final ApplicationModel app) {
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // app must not be null, because getId and getToken are called on it directly.
        editor.putString(INSTANCE_ID, app.getId());
        editor.putString(TOKEN, app.getToken());

        // commit() writes to disk before returning, and its boolean is what callers receive as
        // success or failure.
        boolean commitResult = editor.commit();
        Log.d(TAG, "App. instance id "
                + app.getId() + " save: " + ((commitResult) ? "success" : "fail"));

        return commitResult;
    }

    @Override
    public ApplicationModel load() {
        ApplicationModel instance = null;
        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        String id = prefs.getString(INSTANCE_ID, null);
        String token = prefs.getString(TOKEN, null);

        // If either key is missing, for example after clear or before the first save, the method
        // returns null rather than a partial model.
        if (id != null && token != null) {
            instance = new ApplicationModel(id, token);
            Log.d(TAG, "App. instance id " + instance.getId() + " loaded");
        }
        return instance;
    }

    @Override
    public boolean clear() {
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // Only these two keys are removed, unlike editor.clear(), which would empty the whole
        // file.
        editor.remove(INSTANCE_ID);
        editor.remove(TOKEN);
        boolean result = editor.commit();
        Log.d(TAG, "Consumer instance id remove: " + ((result) ? "success" : "fail"));
        return result;
    }
}
