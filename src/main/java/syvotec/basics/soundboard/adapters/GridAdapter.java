/*
 * Supplies a grid of sound buttons from a fixed clip list built in the constructor, and getView
 * binds each entry to an inflated square button and its caption. A click routes to playSound,
 * which loads the clip into a shared SoundPool on first use, caches its sample id in soundIds, and
 * plays it at the music stream's current volume. A long click opens a popup menu that passes the
 * button to RingtoneUtilities to set the clip as ringtone or notification tone. The pool and the
 * id cache are shared by all buttons, and release frees the pool, so no clip can play after it.
 */
package syvotec.basics.soundboard.adapters;

import android.content.Context;
import android.content.OperationApplicationException;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import syvotec.basics.soundboard.R;
import syvotec.basics.soundboard.controls.SquareImageButton;
import syvotec.basics.soundboard.utilities.RingtoneUtilities;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    /**
     * Pairs a caption, a background drawable resource and a raw clip resource for one grid cell;
     * all three are fixed at construction.
     */
    private class SoundItem
    {
        final String name;
        final int drawableId;
        final int soundFile;

        public SoundItem(String name, int drawableId, int soundFile)
        {
            this.name = name;
            this.drawableId = drawableId;
            this.soundFile = soundFile;
        }
    }

    /**
     * Filled once in the constructor and not modified afterwards, so getCount and every position
     * stay stable for the adapter's life.
     */
    private final List<SoundItem> soundItems = new ArrayList<SoundItem>();

    /**
     * Taken from the constructor's context and reused for every inflation in getView.
     */
    private final LayoutInflater inflater;
    /**
     * Shared by every button; playSound loads samples into it on demand and plays them from it.
     */
    private final SoundPool soundPool;
    /**
     * Sample ids in the pool, keyed by clip resource id. A clip that was never loaded maps to 0.
     */
    private final SparseIntArray soundIds = new SparseIntArray();

    /**
     * @param c
     * The context used to inflate the views of
     * this {@link GridAdapter}.
     */
    public GridAdapter(Context c)
    {
        /* Cache the LayoutInflater. */
        this.inflater = LayoutInflater.from(c);

        // List order sets grid position, so this entry is position 0; an entry with an empty name
        // gets an empty caption and title.
        this.soundItems.add(new SoundItem("Let's ***", R.drawable.btn1background, R.raw.a01));
        this.soundItems.add(new SoundItem("", R.drawable.btn1background, R.raw.a02));
        this.soundItems.add(new SoundItem("I let you go", R.drawable.btn1background, R.raw.a03));
        this.soundItems.add(new SoundItem("Hehe Great Job", R.drawable.btn1background, R.raw.a04));
        this.soundItems.add(new SoundItem("Ops!", R.drawable.btn1background, R.raw.a05));
        this.soundItems.add(new SoundItem("Let's Try Again", R.drawable.btn1background, R.raw.a06));
        this.soundItems.add(new SoundItem("Sleepy Voice", R.drawable.btn1background, R.raw.a07));
        this.soundItems.add(new SoundItem("", R.drawable.btn1background, R.raw.a08));
        this.soundItems.add(new SoundItem("15 Seconds", R.drawable.btn1background, R.raw.a09));
        this.soundItems.add(new SoundItem("30 Seconds", R.drawable.btn1background, R.raw.a10));
        this.soundItems.add(new SoundItem("45 Seconds", R.drawable.btn1background, R.raw.a11));
        this.soundItems.add(new SoundItem("60 Seconds", R.drawable.btn1background, R.raw.a12));
        this.soundItems.add(new SoundItem("99 Seconds", R.drawable.btn1background, R.raw.a13));
        this.soundItems.add(new SoundItem("1-2-3", R.drawable.btn1background, R.raw.a14));
        this.soundItems.add(new SoundItem("4-5-6", R.drawable.btn1background, R.raw.a15));
        this.soundItems.add(new SoundItem("7-8-9", R.drawable.btn1background, R.raw.a16));
        this.soundItems.add(new SoundItem("All You Need To Do", R.drawable.btn1background, R.raw.a17));
        this.soundItems.add(new SoundItem("Answer The Questions", R.drawable.btn1background, R.raw.a18));
        this.soundItems.add(new SoundItem("Collect The Notebooks", R.drawable.btn1background, R.raw.a19));
        this.soundItems.add(new SoundItem("Congratulations", R.drawable.btn1background, R.raw.a20));
        this.soundItems.add(new SoundItem("Hehehehe", R.drawable.btn1background, R.raw.a21));
        this.soundItems.add(new SoundItem("HeHeheee", R.drawable.btn1background, R.raw.a22));
        this.soundItems.add(new SoundItem("Detention For You!", R.drawable.btn1background, R.raw.a23));
        this.soundItems.add(new SoundItem("Divided By", R.drawable.btn1background, R.raw.a24));
        this.soundItems.add(new SoundItem("Eight", R.drawable.btn1background, R.raw.a25));
        this.soundItems.add(new SoundItem("Equals", R.drawable.btn1background, R.raw.a26));
        this.soundItems.add(new SoundItem("You're Doing Fantastic", R.drawable.btn1background, R.raw.a27));
        this.soundItems.add(new SoundItem("Five", R.drawable.btn1background, R.raw.a28));
        this.soundItems.add(new SoundItem("Four", R.drawable.btn1background, R.raw.a29));
        this.soundItems.add(new SoundItem("You did Great", R.drawable.btn1background, R.raw.a30));
        this.soundItems.add(new SoundItem("Give Me Something Great", R.drawable.btn1background, R.raw.a31));
        this.soundItems.add(new SoundItem("Gotta Sweep Sweep", R.drawable.btn1background, R.raw.a32));
        this.soundItems.add(new SoundItem("I'll Take That", R.drawable.btn1background, R.raw.a33));
        this.soundItems.add(new SoundItem("You're Incredible", R.drawable.btn1background, R.raw.a34));
        this.soundItems.add(new SoundItem("It's Mine Now", R.drawable.btn1background, R.raw.a35));
        this.soundItems.add(new SoundItem("Let's Play Again", R.drawable.btn1background, R.raw.a36));
        this.soundItems.add(new SoundItem("Take Your Candy", R.drawable.btn1background, R.raw.a37));
        this.soundItems.add(new SoundItem("Everybody's Favourite Subject", R.drawable.btn1background, R.raw.a38));
        this.soundItems.add(new SoundItem("Minus", R.drawable.btn1background, R.raw.a39));
        this.soundItems.add(new SoundItem("Nine", R.drawable.btn1background, R.raw.a40));
        this.soundItems.add(new SoundItem("No Drinking", R.drawable.btn1background, R.raw.a41));
        this.soundItems.add(new SoundItem("No Eating", R.drawable.btn1background, R.raw.a42));
        this.soundItems.add(new SoundItem("No Looking", R.drawable.btn1background, R.raw.a43));
        this.soundItems.add(new SoundItem("No Running", R.drawable.btn1background, R.raw.a44));
        this.soundItems.add(new SoundItem("No Escaping Detention", R.drawable.btn1background, R.raw.a45));
        this.soundItems.add(new SoundItem("No Entering", R.drawable.btn1background, R.raw.a46));
        this.soundItems.add(new SoundItem("No Stabbing", R.drawable.btn1background, R.raw.a47));
        this.soundItems.add(new SoundItem("Oh Hi Welcome!", R.drawable.btn1background, R.raw.a48));
        this.soundItems.add(new SoundItem("One", R.drawable.btn1background, R.raw.a49));
        this.soundItems.add(new SoundItem("Click On It", R.drawable.btn1background, R.raw.a50));
        this.soundItems.add(new SoundItem("I wanna Play", R.drawable.btn1background, R.raw.a51));
        this.soundItems.add(new SoundItem("Plus", R.drawable.btn1background, R.raw.a52));
        this.soundItems.add(new SoundItem("Press The Enter Key", R.drawable.btn1background, R.raw.a53));
        this.soundItems.add(new SoundItem("Problem 1", R.drawable.btn1background, R.raw.a54));
        this.soundItems.add(new SoundItem("Problem 2", R.drawable.btn1background, R.raw.a55));
        this.soundItems.add(new SoundItem("Problem 3", R.drawable.btn1background, R.raw.a56));
        this.soundItems.add(new SoundItem("Right Click", R.drawable.btn1background, R.raw.a57));
        this.soundItems.add(new SoundItem("Seven", R.drawable.btn1background, R.raw.a58));
        this.soundItems.add(new SoundItem("Six", R.drawable.btn1background, R.raw.a59));
        this.soundItems.add(new SoundItem("Slap", R.drawable.btn1background, R.raw.a60));
        this.soundItems.add(new SoundItem("Sound", R.drawable.btn1background, R.raw.a61));
        this.soundItems.add(new SoundItem("Sweeping Time!", R.drawable.btn1background, R.raw.a62));
        this.soundItems.add(new SoundItem("Woow!", R.drawable.btn1background, R.raw.a63));
        this.soundItems.add(new SoundItem("That's how", R.drawable.btn1background, R.raw.a64));
        this.soundItems.add(new SoundItem("That's Mee", R.drawable.btn1background, R.raw.a65));
        this.soundItems.add(new SoundItem("That's Right", R.drawable.btn1background, R.raw.a66));
        this.soundItems.add(new SoundItem("Three", R.drawable.btn1background, R.raw.a67));
        this.soundItems.add(new SoundItem("Times", R.drawable.btn1background, R.raw.a68));
        this.soundItems.add(new SoundItem("Two", R.drawable.btn1background, R.raw.a69));
        this.soundItems.add(new SoundItem("Type The Correct Answer", R.drawable.btn1background, R.raw.a70));
        this.soundItems.add(new SoundItem("Sound2", R.drawable.btn1background, R.raw.a71));
        this.soundItems.add(new SoundItem("Welcome", R.drawable.btn1background, R.raw.a72));
        this.soundItems.add(new SoundItem("When Will You Learn?", R.drawable.btn1background, R.raw.a73));
        this.soundItems.add(new SoundItem("When You Find Something", R.drawable.btn1background, R.raw.a74));
        this.soundItems.add(new SoundItem("Whistle", R.drawable.btn1background, R.raw.a75));
        this.soundItems.add(new SoundItem("You FAILED!", R.drawable.btn1background, R.raw.a76));
        this.soundItems.add(new SoundItem("Great Job!", R.drawable.btn1background, R.raw.a77));
        this.soundItems.add(new SoundItem("You Should Know Better", R.drawable.btn1background, R.raw.a78));
        this.soundItems.add(new SoundItem("Your Parent Will Hear About This One!", R.drawable.btn1background, R.raw.a79));
        this.soundItems.add(new SoundItem("Zero", R.drawable.btn1background, R.raw.a80));

        // Allows at most 10 simultaneous streams on the music stream type; starting more makes the
        // pool stop a running stream to make room.
        this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0 );
    }

    /**
     * Frees the pool and every sample in it. Called when the screen is destroyed.
     */
    public void release() {
        this.soundPool.release();
    }

    @Override
    public int getCount() {
        return soundItems.size();
    }

    @Override
    public Object getItem(int position) {
        return soundItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's drawable resource id rather than its position.
        return soundItems.get(position).drawableId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Declared outside the try so the catch can reach it; it stays null until a view exists.
        Context ctx = null;
        try {

            // A recycled view already carries its picture and text children as tags, so child
            // lookups run only after a fresh inflation.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.square_image_button, parent, false);
                // Turned into an exception so the shared catch path handles it; ctx is still null
                // here, so no toast appears.
                if (convertView == null) throw new OperationApplicationException("Could not load view");
                // Stores each child under its own id as the tag key, so later binds read it back
                // with getTag instead of searching the view tree.
                convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));
                convertView.setTag(R.id.text, convertView.findViewById(R.id.text));
            }

            final SquareImageButton picture = (SquareImageButton) convertView.getTag(R.id.picture);
            final TextView name = (TextView) convertView.getTag(R.id.text);

            ctx = convertView.getContext();

            // position must lie in 0..getCount()-1; otherwise get throws, and because ctx is
            // already set the catch shows a toast.
            final SoundItem item = (SoundItem)this.getItem(position);

            if (picture != null) {

                picture.setImageResource(item.drawableId);
                picture.setFocusable(true);
                // The clip id and title travel on the button itself, so playSound and the popup
                // menu read them from the clicked view without needing the position.
                picture.setSoundClipId(item.soundFile);
                picture.setTitle(item.name);
                picture.setClickable(true);

                // Listeners are set again on every bind, replacing those left from the view's
                // previous item.
                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSound(v);
                    }
                });

                picture.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showPopupMenu(v);
                        // Returning false marks the long click as not consumed, so the framework
                        // may still deliver a click when the press is released.
                        return false;
                    }
                });
            }

            // The caption shows the same name the button stores as its title.
            if (name != null)
                name.setText(item.name);

        }catch(Exception ex){

            // Failures before ctx is assigned, such as a failed inflation, are dropped without any
            // message.
            if (ctx != null){

                Toast toast = Toast.makeText(ctx, "An error occurred: " + ex.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        // Returned even after an error; when inflation failed this is null.
        return convertView;
    }

    /**
     * Plays the clip stored on the clicked button, loading it into the pool first when soundIds
     * holds no sample for that clip.
     */
    private void playSound(View view)
    {
        final Context ctx = view.getContext();

        SquareImageButton imageView = (SquareImageButton) view;

        // The first click on a clip loads it, and playback cannot start until that load finishes.
        // Later clicks reuse the loaded sample.
        final int loadedId = this.soundIds.get(imageView.getSoundClipId());
        // SparseIntArray.get yields 0 for an absent key, which here means not yet loaded; e.g.
        // first click on a clip: loadedId 0, load returns an id such as 1, which is stored so the
        // next click finds 1 and plays at once.
        final int soundId = loadedId != 0 ? loadedId : this.soundPool.load(imageView.getContext(), imageView.getSoundClipId(), 1);
        // Runs on every click; when the id was already cached this stores the same value again.
        this.soundIds.put(imageView.getSoundClipId(), soundId);

        final float volume;
        AudioManager audioManager = null;
        if (ctx != null) {
            audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        }
        // Both levels fall back to 0 when no context or AudioManager is available.
        final float actualVolume = audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final float maxVolume = audioManager == null ? 0 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales playback to the stream's current level; e.g. level 7 of a maximum of 15 gives
        // about 0.47 for both left and right channels.
        volume = actualVolume / maxVolume;

        // Only an already loaded sample plays here; a freshly started load plays from the
        // completion listener below instead. Priority 1, loop 0 plays once, rate 1f is normal
        // speed.
        if (loadedId != 0)
            this.soundPool.play(soundId, volume, volume, 1, 0, 1f);

        // The pool keeps a single listener, so this replaces the one set by the previous click. It
        // plays whichever sample has just finished loading.
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Uses the callback's sampleId rather than soundId, together with the volume
                // captured on the click that set this listener.
                soundPool.play(sampleId, volume, volume, 1, 0, 1f);
            }
        });
    }

    /**
     * Opens a menu anchored to the long-pressed button; its entries pass the button to
     * RingtoneUtilities with either the ringtone or the notification type.
     */
    private void showPopupMenu(View view) {

        final Context ctx = view.getContext();

        final SquareImageButton imageView = (SquareImageButton)view;

        if (ctx != null) {

            PopupMenu popupMenu = new PopupMenu(ctx, view);
            popupMenu.getMenuInflater().inflate(R.menu.popupmenu, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Any other menu item id falls through and does nothing.
                    switch (item.getItemId()) {
                        case R.id.saveRingtone:
                            RingtoneUtilities.setTone(imageView, RingtoneManager.TYPE_RINGTONE);
                            break;
                        case R.id.saveNotification:
                            RingtoneUtilities.setTone(imageView, RingtoneManager.TYPE_NOTIFICATION);
                            break;
                    }
                    // Returns false for every item, including the two it acted on.
                    return false;
                }
            });

            popupMenu.show();
        }
    }
}
