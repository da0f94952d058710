/*
 * Opens the app as its launcher would and follows each activity hand-over until no new one comes,
 * then prints the screen reached and saves a picture of it. start gets the launch intent from the
 * package manager and builds each activity through open. After each one it polls the shadow
 * application for the next started activity, for at most five hops. print walks the decor view's
 * tree, and savePicture lays the same tree out and draws it to a PNG.
 */
package drarinix.free.recall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts Recall in its host, Robolectric, as a user would open it: the manifest's launcher activity
 * runs, the splash hands over, and the screen reached is printed (visible views with their ids and
 * texts) and drawn to target/screen.png. Not part of the test suite; run it with
 * {@code mvn test -Dtest=StartRecall}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRecall {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);

        // Follow each hand-over (the splash's timed one, a saved login's) until a screen stays.
        for (int hops = 0; hops < 5; hops++) {
            Intent next = null;
            // Each poll sleeps 100 ms of real time so that timed posts, such as a splash delay,
            // come due before the main looper is idled. A hop ends at the first intent found, or
            // after 3000 ms with none.
            for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                next = shadowOf(app).getNextStartedActivity();
            }
            // No new activity within the window means the current screen stays, so the loop stops
            // early; otherwise the screen opened on the fifth hop is the one reported.
            if (next == null) {
                break;
            }
            screen = open(next);
        }

        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
        savePicture(screen, new File("target/screen.png"));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Only the component's class name is used to pick the activity. setup() runs create,
        // start, resume and visible, so the returned activity has its views attached.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // INVISIBLE and GONE views end the walk at that point, so none of their children are
        // printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Names are looked up only for the app's own ids, whose top byte is 0x7f; framework ids
        // and NO_ID print without a name.
        String id = view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither an id nor text gets no line of its own, but its visible children are
        // still printed one indent step deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void savePicture(Activity screen, File file) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi's factor of 2.
        int width = 720;
        int height = 1280;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first gives the see-through parts of the view tree a white background
        // in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        // Creates the target folder when it is missing, so the stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
