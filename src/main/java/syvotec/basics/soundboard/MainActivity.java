/*
 * Inflates the main layout and attaches a GridAdapter built on this activity to the grid. When the
 * activity is destroyed, it calls the adapter's release.
 */
package syvotec.basics.soundboard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import syvotec.basics.soundboard.adapters.GridAdapter;

/**
 * The launcher activity: shows the soundboard grid.
 */
public class MainActivity extends Activity {

    private GridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adapter = new GridAdapter(this);
        ((GridView) findViewById(R.id.grid)).setAdapter(adapter);
    }

    @Override
    protected void onDestroy()
    {
        // The same adapter instance that was set on the grid is released, before the superclass
        // finishes destruction.
        adapter.release();
        super.onDestroy();
    }
}
