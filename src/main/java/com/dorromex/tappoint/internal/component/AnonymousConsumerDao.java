package com.dorromex.tappoint.internal.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.consumerauth.dao.IConsumerDao;
import com.dorromex.consumerauth.model.AbstractConsumerModel;
import com.dorromex.utility.Parameter;

/**
 * A Data Access Object to fetch/store consumer details.
 * This implementation persists the consumer data using the Shared Preferences mechanism.
 */
public class AnonymousConsumerDao implements IConsumerDao<AbstractConsumerModel> {

    /** Name of the preferences file */
    private static final String PREFERENCES_FILE = "consumer.instance.preferences";
    /** Saved key for the consumer instance id */
    private static final String KEY_INSTANCE_ID = "consumer.id";

    /** {@link SharedPreferences} instance */
    private SharedPreferences mSharedPreferences;

    /**
     * Constructor.
     * @param context The application context.
     * @throws IllegalArgumentException If the {@code context} is {@code null}.
     */
    public AnonymousConsumerDao(final Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public boolean clear() {
        // clear() removes every key in this preference file, not only the consumer id.
        return mSharedPreferences.edit().clear().commit();
    }

    /**
     * Load the consumer instance id.
     * @return The consumer object. Maybe {@code null}.
     */
    @Override
    public AnonymousConsumer load() {
        AnonymousConsumer result = null;
        String id = mSharedPreferences.getString(KEY_INSTANCE_ID, null);
        // A null result means no consumer has been saved or the file was cleared.
        if (id != null) {
            result = new AnonymousConsumer(id);
        }
        return result;
    }

    @Override
    public boolean save(final AbstractConsumerModel consumer) {
        boolean result = false;
        // Only AnonymousConsumer instances are stored. Any other model, or null, returns false
        // without writing.
        if (consumer instanceof AnonymousConsumer) {
            result = mSharedPreferences.edit()
                    .putString(KEY_INSTANCE_ID, consumer.getConsumerId())
                    .commit();
        }
        return result;
    }
}
