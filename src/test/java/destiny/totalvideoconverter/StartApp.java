/*
 * Port 8765 matches the addresses set in AppUtils, so the privacy page also resolves to this
 * server while it runs. The print walks the view tree depth first, once the grid has its adapter.
 */
package destiny.totalvideoconverter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: serves stubs/ on port 8765 and opens the launcher, then prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = StubServer.start(8765);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        GridView grid = splash.findViewById(R.id.gridView1);
        StubServer.waitFor(() -> grid.getAdapter() != null);
        print(splash.getWindow().getDecorView(), "");
        server.stop(0);
    }

    private static void print(View view, String indent) {
        // Only TextViews, buttons among them since Button extends TextView, show their text in
        // quotes; each level down adds two spaces, so a TextView two levels below the decor view
        // prints as four spaces, then TextView "its text".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
