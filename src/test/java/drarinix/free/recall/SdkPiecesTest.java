/*
 * Exercises three library pieces directly under Robolectric: the bug report manager with its
 * attachments, the shape detector that classifies drawn paths, and a Play services Task created as
 * failed. setUp takes the manager from getInstance and calls createBug, so each test works on a
 * new bug. It also registers a local receiver that stores every "refresh.attachments" broadcast in
 * refreshes, and the attachment tests count these after TestSupport.idle. The shape tests build
 * paths with stroke and read type, angle and ratio from the result. The task tests queue listener
 * callbacks on their own executor to check the order in which they arrive.
 */
package drarinix.free.recall;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.instabug.library.OnSdkDismissedCallback;
import com.instabug.library.bugreporting.BugReportManager;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.model.Attachment;
import com.instabug.library.session.SessionManager;
import com.instabug.library.view.annotation.shape.Shape;
import com.instabug.library.view.annotation.shape.ShapeDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The library pieces no screen calls, used as a caller would: the bug report manager, the shape
 * detector of the annotation view and the failed Play services task.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPiecesTest {

    private Application app;
    private BugReportManager manager;
    /**
     * Gets one entry per refresh broadcast: the tests expect exactly one after a successful add
     * and none after a failed one.
     */
    private final List<Intent> refreshes = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = BugReportManager.getInstance();
        manager.createBug(app);
        // The anonymous receiver writes into this test instance's list, so the counts cover only
        // broadcasts sent after setUp.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("refresh.attachments"));
    }

    /**
     * Writes content as UTF-8 into the cache directory under name, replacing any file of that
     * name, and returns it so a test can hand its Uri to the manager.
     */
    private File file(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    // --- bug report manager ---

    @Test
    public void createBugStartsAFreshReport() {
        Bug old = manager.getBug();
        // Both values are set away from what createBug gives, so the assertions below show that
        // createBug resets them: the dismiss type back to ADD_ATTACHMENT and pending back to
        // false.
        manager.setDismissType(null);
        manager.setAttachmentsPending(true);

        manager.createBug(app);

        assertNotSame(old, manager.getBug());
        assertTrue(manager.getBug().getAttachments().isEmpty());
        assertEquals(OnSdkDismissedCallback.DismissType.ADD_ATTACHMENT, manager.getDismissType());
        assertFalse(manager.isAttachmentsPending());
    }

    @Test
    public void addImageAddsACopyAndRefreshesTheAttachments() throws Exception {
        File shot = file("shot.png", "pixels");

        manager.addImage(app, Uri.fromFile(shot));
        TestSupport.idle();

        Attachment image = manager.getBug().getAttachments().get(0);
        assertEquals(Attachment.AttachmentType.IMAGE, image.getType());
        // A different path that holds the same bytes, while the source file still exists, shows
        // that addImage stores a copy rather than the original file.
        assertNotEquals(shot.getPath(), image.getPath());
        assertEquals("pixels", new String(Files.readAllBytes(new File(image.getPath()).toPath()), StandardCharsets.UTF_8));
        assertTrue(shot.exists());
        assertEquals(1, refreshes.size());
    }

    @Test
    public void addAudioAddsTheFileItselfUnderItsName() throws Exception {
        File voice = file("rec_1.mp4", "sound");

        manager.addAudio(app, Uri.fromFile(voice), "voice note");
        TestSupport.idle();

        Attachment audio = manager.getBug().getAttachments().get(0);
        assertEquals(Attachment.AttachmentType.AUDIO, audio.getType());
        // Unlike an image, audio is kept at its original path, and the given label becomes the
        // attachment name.
        assertEquals(voice.getPath(), audio.getPath());
        assertEquals("voice note", audio.getName());
        assertEquals(1, refreshes.size());
    }

    @Test
    public void deleteAttachmentRemovesItsFile() throws Exception {
        manager.addImage(app, Uri.fromFile(file("shot.png", "pixels")));
        Attachment image = manager.getBug().getAttachments().get(0);

        // Deletion is checked on disk only: the file is gone, while the attachment list still
        // reports one entry.
        manager.deleteAttachment(image);

        assertFalse(new File(image.getPath()).exists());
        assertEquals(1, manager.getBug().getAttachments().size());
    }

    @Test
    public void sendBugPutsTheSessionDataOnTheBugsState() {
        manager.sendBug();

        String data = manager.getBug().getState().getSessionData();
        // sendBug takes the session data string from the SessionManager instance and puts it
        // unchanged on the bug state; it contains a quoted "id" key.
        assertEquals(SessionManager.getInstance().getSessionData(), data);
        assertTrue(data.contains("\"id\""));
    }

    @Test
    public void withoutABugAddingAndSendingFail() throws Exception {
        Uri shot = Uri.fromFile(file("shot.png", "pixels"));
        // With no bug, each add or send call throws NullPointerException, and idling afterwards
        // shows that none of them sent a refresh first.
        manager.setBug(null);

        assertThrows(NullPointerException.class, () -> manager.addImage(app, shot));
        assertThrows(NullPointerException.class, () -> manager.addAudio(app, shot, "voice"));
        assertThrows(NullPointerException.class, () -> manager.sendBug());
        TestSupport.idle();
        assertTrue(refreshes.isEmpty());
    }

    // --- shape detector ---

    private static Path stroke(float... xy) {
        // Reads xy as x,y pairs: the first pair starts the path and each later pair draws a
        // straight segment to it, so stroke(0, 0, 10, 0) is one 10 px horizontal line. An odd
        // count or an empty array indexes past the end of xy.
        Path path = new Path();
        path.moveTo(xy[0], xy[1]);
        for (int n = 2; n < xy.length; n += 2) {
            path.lineTo(xy[n], xy[n + 1]);
        }
        return path;
    }

    @Test
    public void shortStrokeIsALineLongerOneAnArrow() {
        // From (100,100) to (106,106) both deltas are 6, so the stroke is about 8.5 px long at 45
        // degrees, which is short enough to count as a line.
        ShapeDetector.DetectedShape tick = new ShapeDetector().detect(stroke(100, 100, 106, 106));
        assertEquals(Shape.Type.LINE, tick.type);
        assertEquals(45, tick.angle);

        // Going from x 300 to x 100 at the same y gives a 200 px stroke that points left, hence
        // 180 degrees, and a ratio of 0 since it has no height.
        ShapeDetector.DetectedShape arrow = new ShapeDetector().detect(stroke(300, 100, 100, 100));
        assertEquals(Shape.Type.ARROW, arrow.type);
        assertEquals(180, arrow.angle);
        assertEquals(0f, arrow.ratio, 0f);
    }

    @Test
    public void closedBoxIsARectRoundStrokeAnOval() {
        // The closed box is 200 wide and 100 high, and a ratio of 2 shows that ratio is width over
        // height. The 100 by 200 oval below gives 0.5 the same way, each within 0.05.
        Path box = stroke(0, 0, 200, 0, 200, 100, 0, 100);
        box.close();
        ShapeDetector.DetectedShape rect = new ShapeDetector().detect(box);
        assertEquals(Shape.Type.RECT, rect.type);
        assertEquals(2f, rect.ratio, 0.05f);

        Path round = new Path();
        round.addOval(new RectF(0, 0, 100, 200), Path.Direction.CW);
        ShapeDetector.DetectedShape oval = new ShapeDetector().detect(round);
        assertEquals(Shape.Type.OVAL, oval.type);
        assertEquals(0.5f, oval.ratio, 0.05f);
    }

    @Test
    public void scribbleAndEmptyPathAreNoShape() {
        // The seven points cross back and forth, so they fit no line, arrow, rect or oval; a path
        // with no points also gives NONE.
        ShapeDetector.DetectedShape scribble = new ShapeDetector().detect(stroke(0, 0, 100, 100, 0, 100, 100, 0, 50, 150, 60, 10, 0, 60));
        assertEquals(Shape.Type.NONE, scribble.type);

        assertEquals(Shape.Type.NONE, new ShapeDetector().detect(new Path()).type);
    }

    // --- failed task ---

    @Test
    public void failedTaskReportsItsExceptionToListenersOnTheirExecutor() {
        Exception failure = new IllegalStateException("offline");
        List<Runnable> queued = new ArrayList<>();
        // This executor only collects runnables, so no listener can run while it is being added;
        // they all run when the loop below calls them in order.
        Executor executor = queued::add;
        List<Object> heard = new ArrayList<>();

        Task<String> task = Tasks.forException(failure);
        assertTrue(task.isComplete());
        // For this failed task getResult gives null rather than throwing, and the exception is the
        // same instance that was passed in.
        assertNull(task.getResult());
        assertSame(failure, task.getException());

        assertSame(task, task.addOnFailureListener(executor, (OnFailureListener) heard::add));
        assertSame(task, task.addOnCompleteListener(executor, (OnCompleteListener<String>) heard::add));
        assertTrue(heard.isEmpty());
        for (Runnable r : queued) {
            r.run();
        }
        assertEquals(2, heard.size());
        // The failure listener, added first, got the exception, and the complete listener then got
        // the task itself.
        assertSame(failure, heard.get(0));
        assertSame(task, heard.get(1));
    }

    @Test
    public void failedTaskTakesNoSuccessListener() {
        Task<String> task = Tasks.forException(new Exception("no"));
        // Registration fails before the direct executor Runnable::run matters: this failed task
        // rejects success listeners with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class,
                () -> task.addOnSuccessListener(Runnable::run, (OnSuccessListener<String>) result -> { }));
    }
}
