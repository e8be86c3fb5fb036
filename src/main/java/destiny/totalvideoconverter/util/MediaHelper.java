package destiny.totalvideoconverter.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The app's folder on external storage, and the conversions that its ffmpeg copy runs. */
public class MediaHelper {
    /**
     * This ends in a slash, so BASE_PATH + FOLDER_NAME forms the folder path with no separator
     * added.
     */
    public static final String BASE_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static final String FOLDER_NAME = "TotalVideoConverter";
    private static final String TAG = "MediaHelper";

    public static void createDirectory(String folderName) {
        // mkdirs also makes missing parents. It returns false when the folder already exists, and
        // the result is ignored.
        new File(BASE_PATH + folderName).mkdirs();
    }

    /** Writes the asset named first into the app's folder and makes it executable. */
    public static void copyAsset(String[] assetNames, InputStream in) throws IOException {
        // Only the first name is used. The folder must exist already, or opening the output fails.
        File file = new File(BASE_PATH + FOLDER_NAME, assetNames[0]);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed here, including the one the caller passed in.
            out.close();
            in.close();
        }
        // This is set once the write is closed, and ffmpeg below runs this file directly.
        file.setExecutable(true);
    }

    public static void handleError(IOException e) {
        Log.e(TAG, "Could not copy the ffmpeg asset", e);
    }

    /** Milliseconds as minutes:seconds. */
    public static String formatTime(int millis) {
        // Partial seconds are dropped: 125999 ms gives 125 s, shown as "2:05".
        int seconds = millis / 1000;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static void convertToAvi(String input, String output) {
        ffmpeg(input, output, "-c:v", "mpeg4", "-q:v", "4", "-c:a", "libmp3lame");
    }

    /** 3gp's h263 takes only a few frame sizes: CIF is one. */
    public static void convertTo3gp(String input, String output) {
        ffmpeg(input, output, "-c:v", "h263", "-s", "352x288", "-c:a", "aac", "-ac", "1");
    }

    /** flv carries mp3 only at 44.1, 22.05 or 11.025 kHz. */
    public static void convertToFlv(String input, String output) {
        ffmpeg(input, output, "-c:v", "flv", "-q:v", "4", "-c:a", "libmp3lame", "-ar", "44100");
    }

    public static void convertToMov(String input, String output) {
        // yuv420p is the pixel format common players decode for H.264. The mkv conversion below
        // uses the same options.
        ffmpeg(input, output, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac");
    }

    public static void convertToWmv(String input, String output) {
        ffmpeg(input, output, "-c:v", "wmv2", "-q:v", "4", "-c:a", "wmav2");
    }

    public static void convertToMkv(String input, String output) {
        ffmpeg(input, output, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac");
    }

    /** Runs the app's ffmpeg copy from input to output with the given codec options, and waits. */
    private static void ffmpeg(String input, String output, String... options) {
        List<String> command = new ArrayList<>(Arrays.asList(
                BASE_PATH + FOLDER_NAME + "/ffmpeg", "-y", "-nostdin", "-i", input));
        // The options come after -i and before the output name, so they apply to the output file.
        command.addAll(Arrays.asList(options));
        command.add(output);
        try {
            // stderr is merged into the one stream drained below, so neither pipe can fill up and
            // stall the process.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream log = process.getInputStream();
            byte[] buffer = new byte[8192];
            while (log.read(buffer) != -1) {
                // ffmpeg's log is read off so that it never blocks on a full pipe
            }
            // A failure is only logged. The caller gets no signal, and the output may be missing
            // or partial.
            if (process.waitFor() != 0) {
                Log.e(TAG, "ffmpeg failed on " + input);
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "Could not run ffmpeg on " + input, e);
        }
    }
}
