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
import java.util.ArrayList;
import java.util.Arrays;

import destiny.totalvideoconverter.util.MediaHelper;

/** Lists the converted videos in the app's folder; a tap plays one. */
public class FVideoActivity extends Activity implements AdapterView.OnItemClickListener {
    private final ArrayList<File> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list);
        File[] files = new File(MediaHelper.BASE_PATH + MediaHelper.FOLDER_NAME).listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().startsWith("Vid_")) {
                    videos.add(file);
                    names.add(file.getName());
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.videoList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent play = new Intent(Intent.ACTION_VIEW);
        play.setDataAndType(Uri.fromFile(videos.get(position)), "video/*");
        startActivity(play);
    }
}
