/*
 * Drives the home-screen widget through Robolectric's shadow AppWidgetManager and checks what the
 * provider put into the widget's views. The tests place the widget, send it the update broadcast
 * or tap its buttons, and then read the widget's texts. The quick-reminder tests follow the add
 * button to the activity it starts and fill in that activity's dialog and time picker. They read
 * the outcome from toasts, from the widget's count and from the database. setUp binds the app and
 * widget manager that every helper uses, so it must run before them.
 */
package drarinix.free.recall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.recallwidget.ErinnerungErstellenQuickActivity;
import drarinix.free.recall.recallwidget.RecallTodoList;
import drarinix.free.recall.recallwidget.RemoteViewServiceWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget and its quick reminder, placed through Robolectric's AppWidgetManager.
 * Reminders are set for 23:59 today, so each test first waits out a day's last minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * The dialog the quick activity shows. openQuickReminder stores it for quickReminder to fill
     * in, and it is null until then.
     */
    private android.app.Dialog quick;

    @Before
    public void setUp() throws InterruptedException {
        TestSupport.awayFromMidnight();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private int placeWidget() {
        // createWidget runs the provider's update for a new id; idling lets posted work finish
        // before the views are read.
        int id = widgets.createWidget(RecallTodoList.class, R.layout.recall_todo_list);
        TestSupport.idle();
        return id;
    }

    private String text(int widgetId, int viewId) {
        TextView view = widgets.getViewFor(widgetId).findViewById(viewId);
        // Gives null instead of throwing when the widget's current layout has no such view.
        return view == null ? null : view.getText().toString();
    }

    private void sendUpdate() {
        // setClass makes the broadcast explicit, so it is delivered to RecallTodoList; the tests
        // expect this action to redraw the widget.
        app.sendBroadcast(new Intent("drarinix.widget.update").setClass(app, RecallTodoList.class));
        TestSupport.idle();
    }

    @Test
    public void widgetListsLoggedInUsersRemindersWithTitleAndTime() {
        TestSupport.account("bob", "pw");
        assertTrue(TestSupport.saveOneOff("Bobs Termin", "", false, 2359));
        TestSupport.account("anna", "pw");
        assertTrue(TestSupport.saveOneOff("Milch", "", false, 2359));
        // bob saves first, but the later account call makes anna the logged-in user, so the widget
        // shows only her reminder and a count of 1, not 2.
        int id = placeWidget();

        assertEquals("anna", text(id, R.id.textViewWidgetUsername));
        assertEquals("1", text(id, R.id.textViewWidgetAktuelleAnzahlvonAufgaben));
        Intent intent = new Intent(app, RemoteViewServiceWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The row factory is built the way the widget's list would get it, with the widget id in
        // the intent.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(RemoteViewServiceWidget.class, intent)
                .create().get().onGetViewFactory(intent);
        assertEquals(1, rows.getCount());
        // apply inflates the RemoteViews into a real view tree so that the row's texts can be
        // read.
        View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("Milch", ((TextView) row.findViewById(R.id.textViewWidgetTitel)).getText().toString());
        assertEquals("23:59", ((TextView) row.findViewById(R.id.textViewWidgetUhrzeit)).getText().toString());

        // A reminder added later reaches the rows when the widget is told its data changed.
        assertTrue(TestSupport.saveOneOff("Brot", "", false, 2359));
        // onDataSetChanged reloads the reminders, so with Brot added the count goes from 1 to 2.
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
    }

    @Test
    public void updateBroadcastPicksLayoutByLoginAndWidgetSetting() {
        int id = placeWidget();
        // No account has logged in yet, so the provider puts the login prompt into the username
        // field.
        assertEquals("Bitte melde dich in Recall an.", text(id, R.id.textViewWidgetUsername));

        PrefsStore prefs = TestSupport.account("anna", "pw");
        sendUpdate();
        assertEquals("anna", text(id, R.id.textViewWidgetUsername));
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.recallTodoListListview));

        prefs.setWidgetDisabled(true);
        sendUpdate();
        assertEquals("Das Widget ist deaktiviert.", text(id, R.id.textViewWidgetUsername));
        // The list view exists only in the logged-in layout; the disabled layout has none, so it
        // comes back null once the setting is on.
        assertNull(widgets.getViewFor(id).findViewById(R.id.recallTodoListListview));
    }

    @Test
    public void refreshButtonRefreshesWidget() {
        PrefsStore prefs = TestSupport.account("anna", "pw");
        int id = placeWidget();
        // The setting changes after the widget is placed and no broadcast is sent, so only the
        // refresh button's own update can bring up the disabled text.
        prefs.setWidgetDisabled(true);

        widgets.getViewFor(id).findViewById(R.id.imageViewWidgetUpdateMe).performClick();
        // Idling delivers whatever the button's click intent sends before the text is read.
        TestSupport.idle();

        assertEquals("Das Widget ist deaktiviert.", text(id, R.id.textViewWidgetUsername));
    }

    /** Taps the widget's add button and opens the activity it starts. */
    private Activity openQuickReminder(int widgetId) {
        widgets.getViewFor(widgetId).findViewById(R.id.imageViewWidgetAufgabeErstellen).performClick();
        TestSupport.idle();
        // getNextStartedActivity takes the intent off the shadow's queue, so it must be the quick
        // activity started by this tap.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ErinnerungErstellenQuickActivity.class.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ErinnerungErstellenQuickActivity.class, started).setup().get();
        TestSupport.idle();
        // After setup, the latest dialog is the one the quick activity opened.
        quick = ShadowDialog.getLatestDialog();
        return activity;
    }

    /** Types the title into the quick dialog, taps add and picks the time in the picker. */
    private void quickReminder(String title, int hour, int minute) {
        ((TextView) quick.findViewById(R.id.AufgabeErstellenTitelInput)).setText(title);
        quick.findViewById(R.id.AufgabeErstellenButtonHinzufuegen).performClick();
        TestSupport.idle();
        // Tapping add opens the time picker, which becomes the latest dialog; the chosen time
        // reaches the app through its positive button.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void quickReminderFromWidgetSavesForTodayAndCloses() {
        TestSupport.account("anna", "pw");
        int id = placeWidget();
        // The count reads "0" for a logged-in account with no reminders, which makes the later "1"
        // show that the widget refreshed after the save.
        assertEquals("0", text(id, R.id.textViewWidgetAktuelleAnzahlvonAufgaben));
        Activity activity = openQuickReminder(id);

        quickReminder("Brot", 23, 59);

        assertEquals(app.getString(R.string.toast_ErinnerungErstellt), ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(id, R.id.textViewWidgetAktuelleAnzahlvonAufgaben));
        // isFinishing shows that the activity closed itself after the save.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickReminderRejectsBadTitlesAndPastTimes() {
        TestSupport.account("anna", "pw");
        int id = placeWidget();
        Activity activity = openQuickReminder(id);

        quickReminder("", 23, 59);
        assertEquals(app.getString(R.string.toast_widgetEingabeZuLang), ShadowToast.getTextOfLatestToast());
        // The empty title and this 26-character one both give the length toast, so titles are
        // bounded on both sides.
        quickReminder("12345678901234567890123456", 23, 59);
        assertEquals(app.getString(R.string.toast_widgetEingabeZuLang), ShadowToast.getTextOfLatestToast());
        // 00:00 today already lies in the past, so this reminder gets the never-reported toast
        // instead of being saved.
        quickReminder("Brot", 0, 0);
        assertEquals(app.getString(R.string.toast_erinnerungWirdNiemalsGemeldet), ShadowToast.getTextOfLatestToast());

        // None of the three attempts saved anything, and the activity stays open for another try.
        assertEquals(0, new ReminderDatabase(app).getAllReminders("anna").getCount());
        assertFalse(activity.isFinishing());
    }
}
