package syvotec.basics.soundboard.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A square sound button: its height follows the width it is given. It carries the raw resource id
 * of its clip and its title, which GridAdapter sets on every bind.
 */
public class SquareImageButton extends ImageButton {

    private int soundClipId;
    private String title;

    public SquareImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public int getSoundClipId()
    {
        return soundClipId;
    }

    public void setSoundClipId(int soundClipId)
    {
        this.soundClipId = soundClipId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
