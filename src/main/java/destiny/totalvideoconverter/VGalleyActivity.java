/*
 * Gallery screen: queries the media store once for the file path of every video, newest added
 * first, and shows the paths as a text list. On a tap it starts TotalConvertActivity with the
 * tapped path in the "key" extra.
 */
package destiny.totalvideoconverter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/** Lists the device's videos; a tap opens the convert screen for the chosen one. */
public class VGalleyActivity extends Activity implements AdapterView.OnItemClickListener {
    private final ArrayList<String> videoPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list);
        // Only the DATA column is projected, so column 0 below is the file path; the query may
        // return null, which leaves the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videoPaths.add(cursor.getString(0));
            }
            // The cursor is closed once all rows are copied, since the list keeps plain strings
            // rather than the cursor.
            cursor.close();
        }
        ListView list = (ListView) findViewById(R.id.videoList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, videoPaths));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in = new Intent(this, TotalConvertActivity.class);
        in.putExtra("key", videoPaths.get(position));
        startActivity(in);
    }
}
