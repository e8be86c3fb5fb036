/*
 * Robolectric tests of the video screens and of MediaHelper's conversions on real files. A
 * one-second clip is made once with the machine's ffmpeg, and results are checked with ffprobe, so
 * both tools must be on the path. Conversions run the binary copied into FOLDER, and their outputs
 * may stay there between tests, which is why the album test removes earlier Vid_ files before
 * counting.
 */
package destiny.totalvideoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Scanner;

import destiny.totalvideoconverter.util.MediaHelper;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
    private static File input;
    private static final File FOLDER = new File(MediaHelper.BASE_PATH + MediaHelper.FOLDER_NAME);

    /** A phone-like clip: 640x360 mp4 with sound, made by the system's ffmpeg. */
    @BeforeClass
    public static void makeInputVideo() throws Exception {
        input = File.createTempFile("phone", ".mp4");
        // lavfi generates both inputs, and -shortest stops at the shorter stream, so the clip
        // lasts one second.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=640x360:rate=30:duration=1",
                "-f", "lavfi", "-i", "sine=duration=1", "-c:v", "mpeg4", "-c:a", "aac",
                "-shortest", input.getPath());
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // stderr is merged into stdout, and the \A delimiter makes next() return the whole output
        // as one token; the caller gets it trimmed after the process exits.
        String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
        process.waitFor();
        return output.trim();
    }

    /** The app as a user starts it: Splash makes the folder and copies ffmpeg into it. */
    @Before
    public void startApp() {
        // Granting storage first lets Splash carry on without a permission request, which
        // MainScreenTest shows it makes when they are denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(Splash.class).setup();
    }

    private static ActivityController<TotalConvertActivity> convertScreen() {
        // The input path goes under the same "key" extra that VGalleyActivity sends on a tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TotalConvertActivity.class)
                .putExtra("key", input.getPath());
        return Robolectric.buildActivity(TotalConvertActivity.class, intent).setup();
    }

    @Test
    public void galleryListsTheVideosAndATapOpensTheConvertScreen() {
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            ContentValues video = new ContentValues();
            video.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            video.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // The gallery must read back a DATA path for each row; the test expects it under
            // Movies, starting with the display name's letter and a dash.
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        }
        VGalleyActivity gallery = Robolectric.buildActivity(VGalleyActivity.class).setup().get();
        ListView list = gallery.findViewById(R.id.videoList);
        assertEquals(2, list.getAdapter().getCount());
        String tapped = (String) list.getAdapter().getItem(1);
        assertTrue(tapped, tapped.matches(".*/Movies/[ab]-.*\\.mp4"));
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(TotalConvertActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tapped, opened.getStringExtra("key"));
    }

    @Test
    public void convertWritesTheChosenContainerAndOpensTheAlbum() throws Exception {
        TotalConvertActivity screen = convertScreen().get();
        // rbmkv picks Matroska, and btnMp3 starts the conversion, which finishes off the main
        // thread, so the wait polls until the album screen has been started.
        screen.findViewById(R.id.rbmkv).performClick();
        screen.findViewById(R.id.btnMp3).performClick();
        StubServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(FVideoActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The output path is the one handed to the media scanner; it must sit in FOLDER and be
        // named Vid_ plus digits and underscores, with .mkv at the end.
        String output = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(output, output.matches(FOLDER + "/Vid_[0-9_]+\\.mkv"));
        assertTrue(run("ffprobe", "-v", "error", "-show_entries", "format=format_name", "-of",
                "csv=p=0", output).contains("matroska"));
    }

    @Test
    public void eachConversionWritesAFileOfItsContainer() throws Exception {
        String in = input.getPath();
        String out = FOLDER + "/each.";
        // Called directly, each conversion blocks until ffmpeg exits, so all six files are
        // complete before probing.
        MediaHelper.convertToAvi(in, out + "avi");
        MediaHelper.convertTo3gp(in, out + "3gp");
        MediaHelper.convertToFlv(in, out + "flv");
        MediaHelper.convertToMov(in, out + "mov");
        MediaHelper.convertToWmv(in, out + "wmv");
        MediaHelper.convertToMkv(in, out + "mkv");

        // Pairs of extension and text expected in ffprobe's output; the major_brand tag is printed
        // too because 3gp and mov share the mp4-family format name, so only the brands 3gp4 and qt
        // tell them apart.
        for (String[] expected : new String[][]{{"avi", "avi"}, {"3gp", "3gp4"}, {"flv", "flv"},
                {"mov", "qt"}, {"wmv", "asf"}, {"mkv", "matroska"}}) {
            String probed = run("ffprobe", "-v", "error", "-show_entries",
                    "format=format_name:format_tags=major_brand", "-of", "csv=p=0", out + expected[0]);
            assertTrue(expected[0] + ": " + probed, probed.contains(expected[1]));
        }
    }

    @Test
    public void theTwoGroupsHoldOneChoice() {
        TotalConvertActivity screen = convertScreen().get();
        RadioGroup formats = screen.findViewById(R.id.myRadioGroup);
        RadioGroup moreFormats = screen.findViewById(R.id.myRadioGroup2);

        moreFormats.check(R.id.rbwmv);
        // -1 means no button is checked: checking in one group must clear the other, so the two
        // groups act as one choice.
        assertEquals(-1, formats.getCheckedRadioButtonId());
        formats.check(R.id.rbflv);
        assertEquals(-1, moreFormats.getCheckedRadioButtonId());
        assertEquals(R.id.rbflv, formats.getCheckedRadioButtonId());
    }

    @Test
    public void playButtonPlaysAndPausesAndTheTimeStopsWithTheScreen() {
        ActivityController<TotalConvertActivity> controller = convertScreen();
        TotalConvertActivity screen = controller.get();
        VideoView view = screen.findViewById(R.id.vvVideoView);
        ShadowVideoView video = shadowOf(view);
        TextView time = screen.findViewById(R.id.txtDuration);
        assertEquals(Uri.parse(input.getPath()).toString(), video.getVideoURIString());

        screen.findViewById(R.id.btnvideoPlay).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        view.seekTo(2000);
        // Advancing 200 ms lets the screen's time update run; formatTime(2000) is 2000 / 1000 = 2
        // seconds, shown as 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MediaHelper.formatTime(2000), time.getText().toString());
        screen.findViewById(R.id.btnvideoPlay).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        // After the screen is destroyed, a new position of 5000 must not reach the label, which
        // keeps 0:02.
        controller.pause().stop().destroy();
        view.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MediaHelper.formatTime(2000), time.getText().toString());
    }

    @Test
    public void albumListsTheConvertedVideosAndATapPlaysOne() throws Exception {
        // Earlier tests' conversions may have left Vid_ files, which would change the count.
        for (File old : FOLDER.listFiles((dir, name) -> name.startsWith("Vid_"))) {
            old.delete();
        }
        assertTrue(new File(FOLDER, "Vid_1.avi").createNewFile());
        // Empty files are enough, since the album only lists names; sorted, position 1 is
        // Vid_2.mkv.
        assertTrue(new File(FOLDER, "Vid_2.mkv").createNewFile());

        FVideoActivity album = Robolectric.buildActivity(FVideoActivity.class).setup().get();
        ListView list = album.findViewById(R.id.videoList);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent played = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals(Uri.fromFile(new File(FOLDER, (String) list.getAdapter().getItem(1))),
                played.getData());
        // The play intent carries a file URI and the generic video type, leaving the choice of
        // player to the system.
        assertEquals("video/*", played.getType());
    }
}
