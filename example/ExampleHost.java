/*
 * Builds a Robolectric activity whose content is a RelativeLayout window with the page as its
 * first child. It constructs the module class named in module.json around that page, then replays
 * the calls file line by line. A line starting with link or finish drives the WebViewClient of the
 * view the module placed second in the window. Any other first word names a jsmethod_ method,
 * called with the rest of the line as JSON, after which the window's extra views are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Plays the APICloud engine's part: loads the module registered in module.json into a window and runs the
// page's calls, and the renderer's events, from the file named by -Dcalls.
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private RelativeLayout window;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = new RelativeLayout(activity);
        UZWebView page = new UZWebView(activity);
        window.addView(page);
        activity.setContentView(window);
        JSONObject registration = new JSONObject(new String(Files.readAllBytes(Paths.get("module.json"))));
        // The module class must have a public constructor taking a UZWebView, or getConstructor
        // throws.
        Object module = Class.forName(registration.getString("class")).getConstructor(UZWebView.class).newInstance(page);
        System.out.println("loaded " + registration.getString("name"));

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+");
            // A blank line splits to one empty word, so it is skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (words[0].equals("link")) {
                WebView view = moduleView();
                // Needs an earlier call to have inserted the module's view; words[1] is the tapped
                // URL.
                shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, words[1]);
            } else if (words[0].equals("finish")) {
                for (int i = 2; i < words.length; i++) {
                    CookieManager.getInstance().setCookie(words[1], words[i]);
                }
                WebView view = moduleView();
                shadowOf(view).getWebViewClient().onPageFinished(view, words[1]);
            } else {
                String name = words[0];
                // The JSON is whatever follows the name, leading spaces included, so a line with a
                // name but no object, not even {}, fails to parse.
                UZModuleContext context = new UZModuleContext(new JSONObject(line.trim().substring(name.length())),
                        (ret, delete) -> System.out.println(name + " -> " + ret + " (delete=" + delete + ")"));
                // The method is looked up as jsmethod_ plus the name, taking exactly one
                // UZModuleContext.
                module.getClass().getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, context);
                printWindow();
            }
        }
    }

    // The page is the window's first view; the module's view comes after it.
    private WebView moduleView() {
        return (WebView) window.getChildAt(1);
    }

    private void printWindow() {
        // One child means the window holds only the page.
        if (window.getChildCount() == 1) {
            System.out.println("window: nothing more beside the page");
        }
        for (int i = 1; i < window.getChildCount(); i++) {
            View view = window.getChildAt(i);
            String state = "window: " + view.getClass().getName()
                    + " top=" + ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
            if (view instanceof WebView) {
                state += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
            }
            System.out.println(state);
        }
    }
}
