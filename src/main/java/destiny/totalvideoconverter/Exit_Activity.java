/*
 * Exit screen: it fills a grid from the app list stored under Splash.gridBackKey and opens an
 * entry's address in a viewer when it is tapped. It offers two buttons: one closes the app's stack
 * of screens, and one drops only this screen. The list is read once in onCreate and kept in
 * moreApps, whose order matches the grid positions that onItemClick receives.
 */
package destiny.totalvideoconverter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;

/** Asks before leaving the app, showing the rest of the apps list. */
public class Exit_Activity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ArrayList<AppItem> moreApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        GridView grid = (GridView) findViewById(R.id.exitGrid);
        moreApps = Splash.loadAppList(this, Splash.gridBackKey);
        // With no stored list the grid gets no adapter and so no items, so onItemClick cannot be
        // reached with a null list.
        if (moreApps != null) {
            grid.setAdapter(new AppGridAdapter(this, moreApps));
            Splash.setGridHeight(grid, 3);
        }
        grid.setOnItemClickListener(this);
        findViewById(R.id.btnYes).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(moreApps.get(position).getAppLink())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                // finishAffinity also closes the activities beneath this one in the task, while
                // btnNo's finish returns to the screen below.
                finishAffinity();
                break;
            case R.id.btnNo:
                finish();
                break;
        }
    }
}
