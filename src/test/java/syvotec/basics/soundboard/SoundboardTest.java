/*
 * Robolectric tests that start the app from its launch intent and check the soundboard grid: its
 * cell count, labels, drawables and square buttons, a failing bind, clip playback through the
 * adapter's SoundPool, the long-press menu and setting default tones. launch() stores the activity
 * controller in a static field, which the playback test later drives to destruction; StartApp also
 * reuses launch(). Some tests reach adapter and framework internals by reflection, so they depend
 * on the field names soundPool and mState.
 */
package syvotec.basics.soundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

import syvotec.basics.soundboard.controls.SquareImageButton;

@RunWith(RobolectricTestRunner.class)
public class SoundboardTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Drives the activity that launch() started. */
    private static ActivityController<? extends Activity> controller;

    /** Starts the app as the launcher does and returns its grid. */
    static GridView launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the manifest's launcher entry rather than being named, so
        // the test starts whatever the launcher would start.
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the activity visible, so the grid has been
        // measured and laid out.
        controller = Robolectric.buildActivity(start, intent).setup();
        Activity activity = controller.get();
        // Idling the main looper runs posted work, so the grid's children exist before callers
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.grid);
    }

    private static SquareImageButton button(View cell)
    {
        return cell.findViewById(R.id.picture);
    }

    private static String label(View cell)
    {
        return ((TextView) cell.findViewById(R.id.text)).getText().toString();
    }

    private byte[] bytes(InputStream in) throws Exception
    {
        // The try block closes the stream it was given, including streams from the content
        // resolver.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private void choose(View cell, int itemId)
    {
        // A long press opens the popup menu, and the item is then picked by id from the most
        // recent popup.
        button(cell).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        // Idling lets any work posted by the menu action finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheGridOfSquareButtons() throws Exception
    {
        GridView grid = launch();
        // 80 cells, so positions run 0 to 79.
        assertEquals(80, grid.getAdapter().getCount());
        View first = grid.getChildAt(0);
        assertEquals("Let's ***", label(first));
        // The second cell has an empty label; the tone test relies on this blank title.
        assertEquals("", label(grid.getChildAt(1)));
        assertEquals(R.drawable.btn1background, shadowOf(button(first).getDrawable()).getCreatedFromResId());
        assertTrue(button(first).getWidth() > 0);
        // The button is square because SquareImageButton measures its height with the width spec.
        assertEquals(button(first).getWidth(), button(first).getHeight());
        // Position 79 need not be on screen, so it is bound directly through getView.
        assertEquals("Zero", label(grid.getAdapter().getView(79, null, grid)));
    }

    @Test
    public void aCellThatFailsToBindShowsAToast() throws Exception
    {
        GridView grid = launch();
        // Position 80 is one past the last cell, so binding it must fail; the test expects a toast
        // with the error prefix rather than an escaping exception.
        grid.getAdapter().getView(80, null, grid);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occurred: "));
    }

    @Test
    public void tapPlaysTheCellsOwnClipAtTheStreamVolume() throws Exception
    {
        GridView grid = launch();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // The adapter's private field soundPool is read by reflection, so renaming that field
        // breaks this test.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(grid.getAdapter(), "soundPool"));

        View first = grid.getChildAt(0);
        button(first).performClick();
        // The shadow pool does not finish loads by itself; reporting a01 as loaded is the point
        // after which a playback is expected.
        pool.notifyResourceLoaded(R.raw.a01, true);
        assertEquals(1, pool.getResourcePlaybacks(R.raw.a01).size());
        ShadowSoundPool.Playback playback = pool.getResourcePlaybacks(R.raw.a01).get(0);
        // With the music stream at level 6, both channels are expected at 0.4, with no loop.
        assertEquals(0.4f, playback.leftVolume, 1e-6);
        assertEquals(0.4f, playback.rightVolume, 1e-6);
        assertEquals(0, playback.loop);
        assertFalse(pool.wasResourcePlayed(R.raw.a02));

        // A recycled cell plays the clip of the position it now shows.
        View recycled = grid.getAdapter().getView(79, first, grid);
        button(recycled).performClick();
        pool.notifyResourceLoaded(R.raw.a80, true);
        assertTrue(pool.wasResourcePlayed(R.raw.a80));

        // Two quick taps: each clip plays once its own load finishes.
        button(grid.getChildAt(1)).performClick();
        // Both taps come before either load finishes, and each clip must wait for its own load to
        // complete.
        button(grid.getChildAt(2)).performClick();
        pool.notifyResourceLoaded(R.raw.a02, true);
        assertTrue(pool.wasResourcePlayed(R.raw.a02));
        assertFalse(pool.wasResourcePlayed(R.raw.a03));
        pool.notifyResourceLoaded(R.raw.a03, true);
        assertTrue(pool.wasResourcePlayed(R.raw.a03));

        // A clip already loaded plays again at once, without a new load.
        button(grid.getChildAt(1)).performClick();
        // Cell 1's clip is already loaded, so this tap plays without another notifyResourceLoaded,
        // giving a second playback.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.a02).size());

        // Closing the screen releases the pool.
        controller.pause().stop().destroy();
        // The framework SoundPool's internal mState is read to confirm the pool reached the
        // released state.
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
                (int) ReflectionHelpers.getField(ReflectionHelpers.getField(grid.getAdapter(), "soundPool"), "mState"));
    }

    @Test
    public void longPressShowsThePopupMenu() throws Exception
    {
        GridView grid = launch();
        button(grid.getChildAt(0)).performLongClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Exactly two items, ringtone first and notification second.
        assertEquals(2, menu.size());
        assertEquals(R.id.saveRingtone, menu.getItem(0).getItemId());
        assertEquals(R.id.saveNotification, menu.getItem(1).getItemId());
    }

    @Test
    public void choosingAnItemMakesTheClipTheDefaultTone() throws Exception
    {
        GridView grid = launch();

        choose(grid.getChildAt(0), R.id.saveRingtone);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        // The stored default tone must match the raw clip a01 byte for byte.
        assertArrayEquals(bytes(context.getResources().openRawResource(R.raw.a01)),
                bytes(context.getContentResolver().openInputStream(ringtone)));
        // The toast ends with the cell's title.
        assertEquals("Ringtone set: Let's ***", ShadowToast.getTextOfLatestToast());

        // The second button has a blank title.
        choose(grid.getChildAt(1), R.id.saveNotification);
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        assertArrayEquals(bytes(context.getResources().openRawResource(R.raw.a02)),
                bytes(context.getContentResolver().openInputStream(notification)));
        // Setting the notification sound must leave the default ringtone unchanged.
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void withoutLeaveToWriteSettingsTheSettingsScreenOpens() throws Exception
    {
        GridView grid = launch();
        // Denying the write-settings app op makes Settings.System.canWrite return false for this
        // package.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ERRORED);

        choose(grid.getChildAt(0), R.id.saveRingtone);
        // Instead of a tone being written, the manage-write-settings screen is started for this
        // package.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        assertEquals("package:" + context.getPackageName(), started.getDataString());
        // No default ringtone is stored, because setTone returned before writing anything.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }
}
