/*
 * Robolectric tests for MainActivity: its start and storage request, the lock-screen switch, back
 * and exit handling, the pro prompt, the ad slots and its event-bus reactions. open() destroys any
 * earlier activity before building a new one, so a test can reopen the screen to count launches;
 * tearDown destroys the last one. Static helpers read texts recursively, the pager's page titles,
 * and started services and activities from the application shadow, and they count the pro prompts
 * shown. answer() feeds a storage permission result back to the activity. Only tests that need
 * storage call Host.grantStorage.
 */
package com.media.music.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.media.lib.AppLib;
import com.media.music.Host;
import com.media.music.data.local.preferences.MusicPreferences;
import com.media.music.events.EventType;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.base.BaseActivity;
import com.media.music.ui.lockscreen.LockScreenService;
import com.media.music.ui.player.PlayerActivity;
import com.media.music.utils.AdCache;
import com.sja.music.mp3.musicplayer.R;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: start, lock-screen setting, back and exit, pro prompt, ads and its events. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * SharedPreference key of the launch counter behind the pro prompt; the pro tests read and set
     * it.
     */
    private static final String PRO_COUNT = "com.media.music.mp3.musicplayerGET_PRO_APP_VERSION";
    /**
     * Key of the flag that turns the prompt off; reset to false before each round.
     */
    private static final String PRO_OFF = PRO_COUNT + "_DISABLE";

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Host.setUp();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * settleMs lets posted work, such as hiding the splash and loading ads, run before the test
     * looks.
     */
    private MainActivity open(long settleMs) throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(settleMs);
        return controller.get();
    }

    /**
     * Depth-first walk that appends the text of every view with the given id; such a view has to
     * be a TextView or the cast throws.
     */
    private static List<String> texts(View view, int id, List<String> out) {
        if (view.getId() == id) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /**
     * Titles come from the pager adapter, so they reflect the pages currently built.
     */
    private static List<String> tabs(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager_main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * Drains the queue of started-service intents until it finds the class or runs out, so a later
     * call only sees services started after the one found.
     */
    private static boolean started(Class<?> service) {
        for (Intent i; (i = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The screen turns off; returns the activity that this started, if any. */
    private static Intent screenOff() {
        // Sent to the application so a registered receiver, such as the lock-screen service's,
        // gets it; idling the main looper delivers it before the started activity is read.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    /**
     * Counts over all dialogs shown during the test, so the number only grows across reopened
     * screens.
     */
    private static int proPrompts() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getTitleView().getText().toString()
                    .equals(Host.app().getString(R.string.lbl_get_full_version))) {
                count++;
            }
        }
        return count;
    }

    /** Answers the storage request that the activity made last, and returns that request. */
    private static ShadowActivity.PermissionsRequest answer(MainActivity activity, int grant) throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.READ_EXTERNAL_STORAGE));
        // Every requested permission gets the same result.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        Host.settle(500);
        return asked;
    }

    @Test
    public void startShowsPreferredTabsAsksStorageAndScansOnceGranted() throws Exception {
        Host.addSong("Music/A", "Morning Road", "Blue Hours", "Ana Lee", 65000);
        Host.addSong("Music/B", "Night Train", "City Lights", "Tom Berg", 52000);
        // The list {6, 0, 2} comes out as Songs, Artists, Settings, in page-index order rather
        // than array order.
        MusicPreferences.setTabsShowed(Host.app(), new Integer[]{6, 0, 2});
        MainActivity activity = open(1000);
        // Storage is not granted yet, and still the splash and the loader are gone.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(Arrays.asList("Songs", "Artists", "Settings"), tabs(activity));

        // Granted in the shadow first so the activity sees storage as allowed when the result
        // arrives and the scan runs.
        Host.grantStorage();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        ViewPager pager = activity.findViewById(R.id.pager_main);
        View songs = ((MainPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // Polls up to 40 times, 200 ms apart, for the scan to fill the songs tab.
        for (int i = 0; i < 40 && texts(songs, R.id.tv_item_song_title, new ArrayList<>()).isEmpty(); i++) {
            Host.settle(200);
        }
        assertEquals(Arrays.asList("Morning Road", "Night Train"), texts(songs, R.id.tv_item_song_title, new ArrayList<>()));
    }

    @Test
    public void startRefusedShowsMessageAndGrantAsksAgain() throws Exception {
        // Storage is not granted here, so the start asks for it and the answer is a denial.
        MainActivity activity = open(1000);
        ShadowActivity.PermissionsRequest asked = answer(activity, PackageManager.PERMISSION_DENIED);

        assertEquals(activity.getString(R.string.lbl_alert_storage_permission_denied), ShadowToast.getTextOfLatestToast());
        View root = activity.getWindow().getDecorView();
        assertTrue(texts(root, R.id.snackbar_text, new ArrayList<>())
                .contains(activity.getString(R.string.lbl_permission_storage_denied)));
        TextView grant = root.findViewById(R.id.snackbar_action);
        assertEquals(activity.getString(R.string.lbl_grant), grant.getText().toString());
        grant.performClick();
        Host.settle(300);
        // Grant asks again, with a request code that differs from the first.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestCode != asked.requestCode);
    }

    @Test
    public void lockScreenSwitchAsksOverlayPermissionAndResultTurnsItOnOrOff() throws Exception {
        Host.grantStorage();
        MainActivity activity = open(1000);
        ((ViewPager) activity.findViewById(R.id.pager_main)).setCurrentItem(6);
        // Page 6 is Settings, which holds the lock switch.
        SwitchCompat lock = activity.findViewById(R.id.sw_lock_screen);

        // Without overlay permission, the switch leaves the setting off and opens the overlay
        // settings for result, with request code 1002.
        ShadowSettings.setCanDrawOverlays(false);
        lock.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertFalse(MusicPreferences.isOnOffPlayLockscreen(activity));

        ShadowSettings.setCanDrawOverlays(true);
        // Only whether overlays are now allowed counts: even a canceled result turns the setting
        // on and starts the service.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(MusicPreferences.isOnOffPlayLockscreen(activity));
        assertTrue(lock.isChecked());
        assertTrue(started(LockScreenService.class));
        // The system runs the service: the screen turning off opens the player once a song is loaded.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        // Clears earlier started activities so screenOff() sees only what the broadcast starts.
        shadowOf(Host.app()).clearNextStartedActivities();
        assertNull(screenOff());
        PlayerManager.playSongs(Host.songs(4000), 0, true);
        assertEquals(PlayerActivity.class.getName(), screenOff().getComponent().getClassName());

        // Turning the switch off saves the setting off and stops the service.
        lock.performClick();
        assertFalse(MusicPreferences.isOnOffPlayLockscreen(activity));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Once the service is destroyed, the broadcast starts nothing.
        assertNull(screenOff());

        // With overlays still refused, even RESULT_OK leaves the setting off, shows the toast and
        // starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        lock.performClick();
        asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.msg_overlay_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isChecked());
        assertFalse(MusicPreferences.isOnOffPlayLockscreen(activity));
        assertFalse(started(LockScreenService.class));
    }

    @Test
    public void backPopsTheTabsBackStackFirstThenExitPromptFinishesOnConfirm() throws Exception {
        Host.grantStorage();
        MainActivity activity = open(1000);
        ViewPager pager = activity.findViewById(R.id.pager_main);
        // The first page's child fragment manager, whose back stack back pops before anything
        // else.
        FragmentManager child = ((MainPagerAdapter) pager.getAdapter()).getItem(0).getChildFragmentManager();
        child.beginTransaction().add(new Fragment(), "page").addToBackStack(null).commit();
        Host.settle(100);
        assertEquals(1, child.getBackStackEntryCount());

        // The first back pops the child entry and shows no prompt.
        activity.onBackPressed();
        Host.settle(100);
        assertEquals(0, child.getBackStackEntryCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The second back shows the exit prompt; negative keeps the activity.
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(300);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(300);
        assertTrue(activity.isFinishing());
        // Confirming finishes the activity and leaves the shared exit flag false.
        assertFalse(AppLib.isExitConfirmed());

        // A prompt dismissed before the screen goes leaves nothing polling for its confirmation.
        open(1000).onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        open(1000);
        // The flag, set after a new screen has opened, is still true after settling, so the
        // dismissed prompt left nothing that reset it.
        AppLib.setExitConfirmed(true);
        Host.settle(300);
        assertTrue(AppLib.isExitConfirmed());
        // Reset so later tests start with the flag false.
        AppLib.setExitConfirmed(false);
    }

    @Test
    public void exitRequestShowsExitDialogWhoseConfirmationFinishes() throws Exception {
        Host.grantStorage();
        MainActivity activity = open(1000);
        // Negative comes first so the activity is still running for the positive round.
        for (DialogAction action : new DialogAction[]{DialogAction.NEGATIVE, DialogAction.POSITIVE}) {
            activity.onExitRequested();
            Host.settle(100);
            DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogExitApp");
            assertTrue(exit.getDialog().isShowing());
            // The exit dialog shows the cached exit banner as the first child of its ad frame.
            assertSame(AdCache.exitDialogBanner, ((ViewGroup) exit.getDialog().findViewById(R.id.fl_exit_ads)).getChildAt(0));
            ((MaterialDialog) exit.getDialog()).getActionButton(action).performClick();
            Host.settle(100);
            assertEquals(action == DialogAction.POSITIVE, activity.isFinishing());
        }
    }

    @Test
    public void proPromptShowsOnThirdAndFifthOpen() throws Exception {
        Host.grantStorage();
        // Cumulative counts after each open: the first prompt comes on the 3rd open, the second on
        // the 5th.
        int[] expected = {0, 0, 1, 1, 2};
        for (int i = 0; i < expected.length; i++) {
            open(1000);
            assertEquals("open " + (i + 1), expected[i], proPrompts());
        }
        // Each open adds one to the counter, so five opens leave it at 5.
        assertEquals(5, SharedPreference.getInt(Host.app(), PRO_COUNT, 0));
    }

    @Test
    public void proPromptAnswersStopItAndOkOpensTheStorePage() throws Exception {
        Host.grantStorage();
        MusicPreferences.setFirstAppOpened(Host.app(), false);
        for (DialogAction answer : new DialogAction[]{DialogAction.POSITIVE, DialogAction.NEUTRAL}) {
            SharedPreference.setBoolean(Host.app(), PRO_OFF, false);
            // A counter of 2 makes the next open the third, which shows the prompt.
            SharedPreference.setInt(Host.app(), PRO_COUNT, 2);
            MainActivity activity = open(1000);
            MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            int shown = proPrompts();
            prompt.getActionButton(answer).performClick();
            // Positive opens the store page of the pro app; neutral starts nothing.
            Intent store = shadowOf(activity).getNextStartedActivity();
            if (answer == DialogAction.POSITIVE) {
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals("market://details?id=com.sja.music.mp3.musicplayer.pro", store.getDataString());
            } else {
                assertNull(store);
            }
            // A counter of 4 makes the next open the fifth, which would prompt; an unchanged count
            // shows that either answer stopped the prompt.
            SharedPreference.setInt(Host.app(), PRO_COUNT, 4);
            open(1000);
            assertEquals(shown, proPrompts());
        }
    }

    @Test
    public void adsNeverLoadSlotsStayHiddenAndSplashGoesOn() throws Exception {
        Host.grantStorage();
        // Cached banners are cleared so the open has to create them.
        AdCache.bannerView = null;
        AdCache.exitDialogBanner = null;
        AdCache.emptyPageBanner = null;
        MainActivity activity = open(1000);

        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
        // Ads never load in the test, so the banner is created but stays hidden.
        assertNotNull(AdCache.bannerView);
        assertEquals(View.GONE, AdCache.bannerView.getVisibility());
        // each failed banner made way for one with the next fallback unit id
        assertEquals(activity.getString(R.string.banner_id_retry_2), ReflectionHelpers.getField(AdCache.bannerView, "adUnitId"));
        assertEquals(View.GONE, AdCache.exitDialogBanner.getVisibility());
        // The empty-page banner is not created on this path.
        assertNull(AdCache.emptyPageBanner);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_loading).getVisibility());
        // Finishing the start clears the first-open flag.
        assertFalse(MusicPreferences.isFirstAppOpened(activity));

        // The banners go with the screen that built them.
        controller.pause().stop().destroy();
        controller = null;
        // Destroying the screen nulls the cached banners.
        assertNull(AdCache.bannerView);
        assertNull(AdCache.exitDialogBanner);
    }

    @Test
    public void eventsRebuildTabsReapplyThemeAndAskPermissionAgain() throws Exception {
        Host.grantStorage();
        MainActivity activity = open(1000);

        // After MAIN_TAB_CHANGE, {3, 1} becomes Albums, Playlists, again in page-index order.
        MusicPreferences.setTabsShowed(activity, new Integer[]{3, 1});
        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
        Host.settle(300);
        assertEquals(Arrays.asList("Albums", "Playlists"), tabs(activity));

        View main = activity.findViewById(R.id.main_screen);
        // The background and the private theme field are cleared so CHANGE_THEME has to set them
        // again; the check follows the post without settling, so the handler runs within the post.
        main.setBackground(null);
        Field theme = BaseActivity.class.getDeclaredField("theme");
        theme.setAccessible(true);
        theme.set(activity, null);
        EventBus.getDefault().post(EventType.CHANGE_THEME);
        assertNotNull(main.getBackground());

        // REQUEST_PERMISSION asks for storage again with request code 1005, and the request
        // includes write access.
        EventBus.getDefault().post(EventType.REQUEST_PERMISSION);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1005, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
