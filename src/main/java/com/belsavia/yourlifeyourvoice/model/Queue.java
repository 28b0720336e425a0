/*
 * Runs work off the main thread. perform starts a new AsyncTask that calls the operation in the
 * background and then calls the completion on the UI thread once the operation returns. Models
 * share one lazily created instance, and the context passed in is not used.
 */
package com.belsavia.yourlifeyourvoice.model;

import android.content.Context;
import android.os.AsyncTask;

public class Queue
{
    private static Queue instance;

    public static Queue instance(final Context context)
    {
        // create a new instance if one doesn't exist yet
        if (instance == null)
            instance = new Queue();

        return instance;
    }

    public Queue() {}

    public void perform(final IOperation operation, final IOperation completion)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(final Void... params)
            {
                operation.perform();
                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid)
            {
                super.onPostExecute(aVoid);

                // Completion may be null for fire-and-forget work.
                if (completion != null)
                    completion.perform();
            }
        }
        .execute();
    }
}
