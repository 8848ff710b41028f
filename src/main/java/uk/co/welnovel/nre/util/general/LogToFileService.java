/*
 * Appends timestamped debug lines to nre.log in an nrelog directory under external storage,
 * deletes that file, or offers it to an email app. Each entry point calls getFileLocation, which
 * creates the directory on demand, so callers need no setup step. Writing happens only when
 * ReleaseConfig.isShowDebugInfo() is true. Clearing and sending do not check that flag. The user
 * sees results and failures as Toasts built from the application context or the supplied context.
 */
package uk.co.welnovel.nre.util.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.joda.time.DateTime;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.ReleaseConfig;

public final class LogToFileService {

    private LogToFileService() {

    }

    private static final String LOG_DIRECTORY_NAME = "nrelog";

    private static final String LOG_FILE_NAME = "nre.log";

    private static final String CHOOSE_AN_EMAIL_CLIENT = "Choose an Email client :";

    /**
     * Each call opens the file in append mode, writes one line of the form "timestamp, text" and
     * closes it. No writer is kept between calls, so lines from earlier runs are kept until
     * clearLogFile is called.
     */
    public static void logText(String text) {

        if (ReleaseConfig.isShowDebugInfo()) {
            BufferedWriter writer = null;
            try {

                File logFle = new File(getFileLocation(), LOG_FILE_NAME);

                if (!logFle.exists()) {
                    logFle.createNewFile();
                }

                writer = new BufferedWriter(new FileWriter(logFle, true));
                DateTime dateTime = new DateTime();
                // Joda's DateTime prints as an ISO 8601 timestamp with its zone offset, followed
                // here by a comma and a space.
                writer.append(dateTime + ", ");
                writer.append(text);
                writer.newLine();
                writer.close();
            } catch (IOException ioe) {
                Toast.makeText(NREApp.getAppContext(), "Got an exception while writing a log file", Toast.LENGTH_SHORT)
                        .show();
                ioe.printStackTrace();
            } finally {
                if (null != writer) {
                    try {
                        writer.close();
                    } catch (IOException ioe2) {
                        ioe2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The Toast reports whether delete succeeded. A missing file is reported as false in the same
     * way.
     */
    public static void clearLogFile() {

        File logFle = new File(getFileLocation(), LOG_FILE_NAME);

        if (logFle.exists()) {
            boolean isDeleted = logFle.delete();
            Toast.makeText(NREApp.getAppContext(), "Cleared a log file = " + isDeleted, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(NREApp.getAppContext(), "Cleared a log file = " + false, Toast.LENGTH_SHORT).show();
        }
    }

    private static final String[] RECIPIENT_EMAIL = { "log.recipient.one@example.com", "log.recipient.two@example.com", "log.recipient.three@example.com" };

    public static void sendLogEmail(Context context) {
        File logFle = new File(getFileLocation(), LOG_FILE_NAME);

        if (logFle.exists()) {

            // The log is attached as a file URI through EXTRA_STREAM, along with the fixed
            // recipient array and subject.
            Uri attachedFile = Uri.fromFile(logFle);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("vnd.android.cursor.dir/email");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, RECIPIENT_EMAIL);
            intent.putExtra(Intent.EXTRA_STREAM, attachedFile);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NRE Application Logs");
            // The chooser lets the user pick which installed app handles the send, under the given
            // title.
            context.startActivity(Intent.createChooser(intent, CHOOSE_AN_EMAIL_CLIENT));
        } else {
            Toast.makeText(context, "No file to send as an email", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves the log directory at the root of external storage. The result of mkdirs is not
     * checked, so the directory is returned even if it could not be created.
     */
    private static File getFileLocation() {

        File file = new File(Environment.getExternalStorageDirectory(), LOG_DIRECTORY_NAME);

        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }
}
