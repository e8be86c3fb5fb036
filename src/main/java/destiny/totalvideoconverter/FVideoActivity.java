package destiny.totalvideoconverter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import destiny.totalvideoconverter.util.MediaHelper;

/** Lists the converted videos in the app's folder; a tap plays one. */
public class FVideoActivity extends Activity implements AdapterView.OnItemClickListener {
    private final File folder = new File(MediaHelper.BASE_PATH + MediaHelper.FOLDER_NAME);
    private String[] names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list);
        String[] found = folder.list((dir, name) -> name.startsWith("Vid_"));
        // File.list returns null when the folder is missing or unreadable; an empty array then
        // gives an empty list instead of a crash.
        names = found != null ? found : new String[0];
        // Sorting is by plain string order, so Vid_10 comes before Vid_2; names stays
        // index-aligned with the adapter, which onItemClick relies on.
        Arrays.sort(names);
        ListView list = (ListView) findViewById(R.id.videoList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent play = new Intent(Intent.ACTION_VIEW);
        play.setDataAndType(Uri.fromFile(new File(folder, names[position])), "video/*");
        startActivity(play);
    }
}
