package syvotec.basics.soundboard.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import syvotec.basics.soundboard.controls.SquareImageButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a button's clip the default ringtone or notification sound.
 */
public final class RingtoneUtilities {

    /**
     * Copies the button's clip into the shared Ringtones or Notifications folder and makes it the
     * default tone of that type.
     *
     * @param button
     * The button whose clip and title are used.
     * @param type
     * {@link RingtoneManager#TYPE_RINGTONE} or {@link RingtoneManager#TYPE_NOTIFICATION}.
     */
    public static void setTone(SquareImageButton button, int type)
    {
        final Context ctx = button.getContext();

        // Without leave to write settings, the user is sent to the screen that grants it, and no
        // tone changes.
        if (!Settings.System.canWrite(ctx)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + ctx.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return;
        }

        final boolean ringtone = type == RingtoneManager.TYPE_RINGTONE;
        try {
            // The file is named after the clip's resource entry, so clips with a blank title still
            // get files of their own.
            final String fileName = ctx.getResources().getResourceEntryName(button.getSoundClipId()) + ".wav";

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.TITLE, button.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, ringtone ? Environment.DIRECTORY_RINGTONES : Environment.DIRECTORY_NOTIFICATIONS);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            values.put(ringtone ? MediaStore.Audio.AudioColumns.IS_RINGTONE : MediaStore.Audio.AudioColumns.IS_NOTIFICATION, 1);

            final ContentResolver resolver = ctx.getContentResolver();
            final Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            if (uri == null) throw new IOException("Could not create " + fileName);

            try (InputStream in = ctx.getResources().openRawResource(button.getSoundClipId());
                 OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
            }

            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);

            RingtoneManager.setActualDefaultRingtoneUri(ctx, type, uri);

            Toast.makeText(ctx, (ringtone ? "Ringtone set: " : "Notification sound set: ") + button.getTitle(), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(ctx, "An error occurred: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
