package drarinix.free.recall.hauptdateien;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;

import drarinix.free.recall.R;
import drarinix.free.recall.ui.ArchiveFragment;
import drarinix.free.recall.imprint.ImpressumFragment;
import drarinix.free.recall.options.OptionsFragment;
import drarinix.free.recall.options.PrefsStore;
import drarinix.free.recall.options.help.HelpFragment;
import drarinix.free.recall.reminders.list.TodoListFragment;
import drarinix.free.recall.reminder.loader.WeeklyListFragment;
import drarinix.free.recall.time.DateTimeHelper;
import drarinix.free.recall.agb.PrivacyPolicyDialog;
import drarinix.free.recall.agb.DisclaimerDialog;
import drarinix.free.recall.agb.LoginInfoDialog;
import drarinix.free.recall.agb.WelcomeDialog;
import drarinix.free.recall.recallwidget.RecallTodoList;
import drarinix.free.recall.startuproutine.BootReceiver;

/**
 * Main screen after login: hosts the navigation drawer, swaps content fragments into
 * R.id.container and shows or hides ads from remote database flags.
 */
public class HauptBoard extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so every instance of this activity shares the last assigned view; a newer onCreate
     * overwrites it.
     */
    private static NavigationView navigationView;
    private Button logoutButton;
    private TextView usernameText;
    private TextView swipeCountText;
    private static Toolbar toolbar;
    private DateTimeHelper swipeCounter;

    public Toolbar getToolbar(){
        return toolbar;
    }

    private int selectedNavIndex;
    private View headerView;
    /**
     * Account name taken from the "loggedAccountInSQL" extra; static, so fragments and listeners
     * see the latest login.
     */
    private static String loggedAccount;
    private TodoListFragment remindersFragment;

    //Remote Config Werbung Banner
    private ValueEventListener bannerAdListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // Get Banner Status from Firebase

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayoutAdView);

            // Only the exact string "1" turns the banner on; any other value hides it.
            if (dataSnapshot.getValue().equals("1")) {

                Log.i(getClass().getName(), "Webung aktiv");
                AdView adView = (AdView) findViewById(R.id.adViewMain);

                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Both branches anchor the ad container to the bottom centre; only the height
                // differs.
                lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                lParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                rl.setLayoutParams(lParams);

                adView.setVisibility(View.VISIBLE);
                adView.loadAd(new AdRequest.Builder().build());

            } else {
                AdView adView = (AdView) findViewById(R.id.adViewMain);
                adView.setVisibility(View.INVISIBLE);

                // A height of 0 collapses the container so the hidden ad takes no space below the
                // content.
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                lParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                rl.setLayoutParams(lParams);

            }

        }

        // Database errors are ignored, so the banner keeps whatever state it had before.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    //Remote Config Werbung Video on/off
    private static boolean videoAdsEnabled = false;
    /**
     * Static listener writes the static flag read by isVideoAdsEnabled(); it starts false until
     * the first value arrives.
     */
    private static ValueEventListener videoAdListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // Get Video Status from Firebase


            if (dataSnapshot.getValue().equals("1")) {

                Log.i(getClass().getName(), "Video Werbung an.");

                videoAdsEnabled = true;

            } else {

                Log.i(getClass().getName(), "Video Werbung aus.");

                videoAdsEnabled = false;

            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_haupt_board_ads);

        //Intialisierung Bug reporter Instabug
        new Instabug.Builder(getApplication(), "YOUR_INSTABUG_TOKEN")
                .setInvocationEvent(InstabugInvocationEvent.SHAKE)
                .setPromptOptionsEnabled(false, true, true)
                .build();

        //Firebase listener for GoogleAd Banner & Video
        FirebaseDatabase.getInstance().getReference().child("RecallFreeUser").child("Werbung").child("Banner").addValueEventListener(bannerAdListener);
        // Both listeners are registered before any view lookups, but their callbacks use
        // findViewById, which works because setContentView already ran.
        FirebaseDatabase.getInstance().getReference().child("RecallFreeUser").child("Werbung").child("Video").addValueEventListener(videoAdListener);

        // Never shown; only used to reach the reminder list's floating menu (getActionMenu) when
        // the drawer opens.
        remindersFragment = new TodoListFragment();

        //Initialize variables
        loggedAccount = getIntent().getStringExtra("loggedAccountInSQL");

        //Greate new DateTimeHelper instanz
        swipeCounter  = new DateTimeHelper(getApplicationContext(), loggedAccount);

        drawerLayout = (DrawerLayout) findViewById(R.id.main_content);
        navigationView = (NavigationView) findViewById(R.id.nvView);
        // Header views live inside the navigation view's first header, not the activity layout, so
        // they are looked up there.
        headerView = navigationView.getHeaderView(0);

        swipeCountText = (TextView) headerView.findViewById(R.id.textViewSwipBigNumber);
        usernameText = (TextView) headerView.findViewById(R.id.textViewUsername);
        logoutButton = (Button) headerView.findViewById(R.id.buttonAbmelden);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting security to true makes MainActivity show the login screen again instead
                // of skipping it.
                new PrefsStore(getApplicationContext()).setSecurity(true);

                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();

            }
        });

        // Initialize the Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_swipe_button));
        setSupportActionBar(toolbar);

        // Setup drawer view
        setupNavigationView(navigationView);

        // Setup toggle to display hamburger icon with nice animation
        drawerToggle = createDrawerToggle();

        // set drawer toggle to the drawer and refresh it
        drawerLayout.addDrawerListener(drawerToggle);

        // Fills the header count once at start; the drawer-open callback refreshes it each time
        // the drawer opens.
        swipeCountText.setText(swipeCounter.countEntries());

        usernameText.setText(getResources().getString(R.string.txt_willkommen) + " " +loggedAccount);

        // The toggle is added to the drawer a second time here, so its callbacks may run twice per
        // drawer event.
        drawerLayout.addDrawerListener(drawerToggle);

        // Must run after loggedAccount is read, because it stores that name and decides which
        // agreement dialogs to show.
        handleLoginState(loggedAccount);

        // Replaces the helper built above; the drawer callback uses this later instance.
        swipeCounter = new DateTimeHelper(getApplicationContext(), loggedAccount);

        //update widget UI
        updateWidget();

        //Method to show the default fragment (reminderlist) at app start
        showDefaultFragment();

        // Broadcast to BootReceiver with the setup action, sent on every creation of this screen.
        Intent receiverSetupRoutineIntent = new Intent(this, BootReceiver.class);
        receiverSetupRoutineIntent.setAction("drarinix.free.recall.action.setup");
        getApplicationContext().sendBroadcast(receiverSetupRoutineIntent);

    }

    /*
    *
    * Check if it is the first app register or normal login
     *
     */
    private void handleLoginState(String loggedAccount){


        // Username is saved before being read back, so the "ERROR:USERNAME" check depends on what
        // saveUsername stores for this account.
        PrefsStore userPrefs = new PrefsStore(getApplicationContext(), loggedAccount);
        userPrefs.saveUsername(loggedAccount);

        // True means a dialog chain was already started, which suppresses the separate checks at
        // the end.
        boolean dialogChainStarted = true;

            //Test if provider was ever used
            if (userPrefs.getUsername().equals("ERROR:USERNAME")) {

                //sets standard preferences notifications and ringtones for first time user
                userPrefs.setDefaultTones(loggedAccount, ""+Settings.System.DEFAULT_NOTIFICATION_URI, ""+Settings.System.DEFAULT_ALARM_ALERT_URI);

                // First-run chain: welcome, then privacy policy, then disclaimer, each shown only
                // when the previous one is dismissed, then the login info.
                Dialog welcomedialog = new WelcomeDialog(this, R.style.cust_dialog);
                welcomedialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Dialog privacyDialog = new PrivacyPolicyDialog(HauptBoard.this);
                        privacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Dialog disclaimerDialog = new DisclaimerDialog(HauptBoard.this);
                                disclaimerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        showLoginInfoIfEnabled();
                                    }
                                });
                                disclaimerDialog.show();
                            }
                        });
                        privacyDialog.show();
                    }
                });
                welcomedialog.show();
                Log.i("StartPage:", "Preferences wurden gesetzt.");

                dialogChainStarted = true;

                //Test if privacy policy is accepted, if not start dialog for agreement
            } else if (!userPrefs.isPrivacyAccepted() && !userPrefs.isDisclaimerAccepted()){
                Dialog dialogPrivacy = new PrivacyPolicyDialog(HauptBoard.this);
                dialogPrivacy.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Dialog disclaimerDialog = new DisclaimerDialog(HauptBoard.this);
                        disclaimerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                showLoginInfoIfEnabled();
                            }
                        });
                        disclaimerDialog.show();
                    }
                });
                dialogPrivacy.show();

                dialogChainStarted = true;

            } else {

                // Nothing to agree to here, so only the optional login info dialog may appear.
                showLoginInfoIfEnabled();

                //No agreement dialog was shown at all
                dialogChainStarted = false;
            }


        //This code is for double checking if the user has really received (and clicked) the privacy
        //AND Disclaimer policy.
        if (!userPrefs.isPrivacyAccepted() && !dialogChainStarted) {
            new PrivacyPolicyDialog(HauptBoard.this).show();
        }
        if (!userPrefs.isDisclaimerAccepted() && !dialogChainStarted) {
            new DisclaimerDialog(HauptBoard.this).show();
        }

    }

    private void showLoginInfoIfEnabled() {

        // The login info dialog appears only when that preference is enabled.
        if(new PrefsStore(getApplicationContext()).isLoginInfoEnabled()) {
            new LoginInfoDialog(HauptBoard.this).show();
        }

    }


    /**
     * Create the toggle to use the hamburger icon to open and close drawer and set
     * drawer listener in order to adjust the reminder action button
     * @return the created toggle
     */
    private ActionBarDrawerToggle createDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View v) {
                // Superclass call comes first so the toggle icon animation still runs if the
                // refresh below fails.
                super.onDrawerOpened(v);
                try{
                    // getActionMenu() returns the static menu of the reminder list last shown; it is
                    // null only if no list was shown yet, and then the NullPointerException skips
                    // the rest of the refresh.
                    remindersFragment.getActionMenu().close(true);

                //Update UserInfo in Navigation drawer
                swipeCountText.setText(swipeCounter.countEntries());

                usernameText.setText(getResources().getString(R.string.txt_willkommen) + " " +loggedAccount);

                } catch (NullPointerException e){ Log.i(getClass().getName(), "ActionBarDraweToggle kann den drawer nicht setupen(Open): " + e);}
            }

        };
    }



    /**
     * Setup navigation view and its items
     * @param navigationView the view to setup
     * Menu Items in HauptBoard.class einbinden
     */
    private void setupNavigationView(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                selectNavigationItem(menuItem);

                // Returning true marks the tapped item as handled.
                return true;
            }
        });
    }

    /**
     * Sync the drawer toggle state after creation
     * @param savedInstanceState the saved state
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after onRestoreInstanceState makes the toggle icon match a drawer restored open
        // or closed.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * Change drawer toggle appearance and return to proper state on orientation changes
     * @param newConfig the new configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Handle drawer toggle and back button actions
     * @param item: the selected item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Show the reminder list as the default fragment
     */
    private void showDefaultFragment()
    {
        //Set the default fragment title
        toolbar.setTitle(R.string.txt_opt_erinnerungen);
        // Index 0 is the reminders entry and matches the nav_erinnerungen case below.
        selectedNavIndex = 0;

        navigationView.getMenu().getItem(selectedNavIndex).setChecked(true);

        // Replaced directly with no delay, unlike later switches, so the first screen appears at
        // once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new TodoListFragment()).commit();
    }

    /**
     * Handle menu navigation items selection
     * @param menuItem the selected menu item to handle
     *                 Menu Items in HauptBoard.class einbinden
     *                 CASE nav_item_id:
     */
    public void selectNavigationItem(MenuItem menuItem)
    {
        Bundle fragmentBundle = new Bundle();

        // Every fragment gets the account name under the same key used in the activity intents.
        fragmentBundle.putString("loggedAccountInSQL", loggedAccount);

        Class fragmentClass;

        switch (menuItem.getItemId())
        {
            case R.id.nav_erinnerungen:
                fragmentClass = TodoListFragment.class;
                toolbar.setTitle(getString(R.string.txt_opt_erinnerungen));
                selectedNavIndex = 0;
                break;
            case R.id.nav_wochen:
                fragmentClass = WeeklyListFragment.class;
                selectedNavIndex = 1;
                toolbar.setTitle(R.string.txt_woechentlich);
                break;
            case R.id.nav_archiv:
                fragmentClass = ArchiveFragment.class;
                toolbar.setTitle(R.string.txt_archiv_heute);
                selectedNavIndex = 2;
                break;
            case R.id.nav_einstellungen:
                fragmentClass = OptionsFragment.class;
                toolbar.setTitle(R.string.txts_Einstellungen);
                selectedNavIndex = 3;
                break;
            case R.id.nav_hilfe:
                fragmentClass = HelpFragment.class;
                toolbar.setTitle(R.string.txts_Hilfe);
                selectedNavIndex = 4;
                break;
            case R.id.nav_about:
                fragmentClass = AboutFragment.class;
                toolbar.setTitle(R.string.txts_About);
                selectedNavIndex = 5;
                break;
            case R.id.nav_impressum:
                fragmentClass = ImpressumFragment.class;
                toolbar.setTitle(R.string.txt_impressum);
                selectedNavIndex = 6;
                break;

            default:
                fragmentClass = TodoListFragment.class;
                toolbar.setTitle(R.string.txt_opt_erinnerungen);
                // 111 is outside the menu index range 0 to 6 and marks an unknown item.
                selectedNavIndex = 111;
                break;
        }

        Fragment fragment = null;
        try
        {
            // Needs a public no-argument constructor; on failure the fragment stays null and is
            // still handed to the switch task.
            fragment = (Fragment) fragmentClass.newInstance();
            fragment.setArguments(fragmentBundle);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Tapping the item already checked only leaves the drawer as it is and does not reload the
        // fragment.
        if(!menuItem.isChecked())
        {
            menuItem.setChecked(true);
            drawerLayout.closeDrawer();

            // The switch waits on a separate thread so the drawer can finish closing first, then
            // runs on the main thread.
            new Thread(new FragmentSwitchTask(fragment)).start();
        }

    }

    /**
     * Waits 300 ms, then replaces the container fragment with the given one.
     */
    private class FragmentSwitchTask implements Runnable{

        private Fragment fragment;

        // Constructor
        public FragmentSwitchTask(Fragment fragment){
            this.fragment = fragment;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(300);
                // Fragment transactions must run on the main thread, so the switch is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager manager = getSupportFragmentManager();
                        // Flushes pending transactions first so this replace is applied after any
                        // queued ones.
                        manager.executePendingTransactions();
                        manager.beginTransaction().replace(R.id.container, fragment).commit();
                    }
                });
            }catch (InterruptedException e){
                // Toast on a non-UI thread; only reached when the sleep is interrupted.
                Toast.makeText(getApplicationContext(), "BAD ERROR: TRANSACTION", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Update Widget UI methode.
     * Send Broadcast intent to Broadcast receiver
     */
    private void updateWidget() {

        Log.i("HHH: ", "Try to update Widget");

        Intent widgetUpdateIntent = new Intent(getApplication(), RecallTodoList.class);
        // The widget receiver tells this update request apart by the action "drarinix.widget.update".
        widgetUpdateIntent.setAction("drarinix.widget.update");

        getApplication().sendBroadcast(widgetUpdateIntent);

    }

    //Remote Config
    public boolean isVideoAdsEnabled() {
        // Reflects the latest remote value, or false until one has arrived.
        return videoAdsEnabled;
    }
}
