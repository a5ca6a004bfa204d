/*
 * Drives the check-phone page of a launched MainActivity: numbers are typed into the field, the
 * check, dial and keyboard-done actions are triggered, and the result label is read. A local
 * receiver records every "action_phone_check_done" broadcast the app sends after asking the API,
 * and answer sends such broadcasts by hand to play late API replies. Together they show that the
 * label first gives the local verdict, and that a later answer can only turn the number still
 * shown into an agent.
 */
package com.fensarex.nomaklers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckPhoneTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View page;
    /**
     * Phones named in API-answer broadcasts, in arrival order; an empty list means the API was
     * never asked.
     */
    private final List<String> checkedByApi = new ArrayList<>();

    @Before
    public void start() throws Exception {
        controller = AppStart.launch();
        // Tab 0 is the check-phone page. The receiver is registered after launch, so broadcasts
        // sent during launch are not recorded.
        activity = controller.get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        page = activity.getCheckPhoneFragment().getView();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkedByApi.add(intent.getStringExtra("key_phone"));
            }
        }, new IntentFilter("action_phone_check_done"));
    }

    private void check(String number) {
        ((EditText) page.findViewById(R.id.phone_edit)).setText(number);
        page.findViewById(R.id.btn_check).performClick();
    }

    private TextView result() {
        return (TextView) page.findViewById(R.id.label_search_result);
    }

    @Test
    public void aNumberOfTheShippedListIsAnAgent() {
        // A number from the shipped agents list gets its verdict at once, without waiting for the
        // API; the typed spaces are dropped and the digits regrouped as 3-3-4.
        check("067 123 45 67");
        assertEquals("067 123 4567 belongs to an agent", result().getText().toString());
    }

    @Test
    public void keyboardDoneChecksALocalNumberWithTheCityCode() {
        EditText editor = (EditText) page.findViewById(R.id.phone_edit);
        editor.setText("2345678");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("+380 322 345 678", editor.getText().toString());
        assertEquals("+380 322 345 678 belongs to an agent", result().getText().toString());
    }

    @Test
    public void theApiTurnsANumberItKnowsToAgentAndLeavesOthersNotFound() throws Exception {
        // The local verdict shows immediately. The API is then asked with the bare digits, and its
        // answer for this number leaves the label as it was.
        check("0442345678");
        assertEquals("044 234 5678 is not found among agents", result().getText().toString());
        assertTrue(AppStart.waitFor(() -> checkedByApi.contains("0442345678")));
        assertEquals("044 234 5678 is not found among agents", result().getText().toString());

        // Here the local list misses the number but the API knows it, so the label moves to agent
        // once the answer arrives.
        check("063 222 33 44");
        assertEquals("063 222 3344 is not found among agents", result().getText().toString());
        assertTrue(AppStart.waitFor(() -> result().getText().toString().equals("063 222 3344 belongs to an agent")));
    }

    @Test
    public void aLateAnswerChangesOnlyTheLastNumberAndOnlyToAgent() {
        // An answer that comes before any number has been checked leaves the label hidden.
        answer("0442345678", true);
        assertEquals(View.GONE, result().getVisibility());

        check("0442345678");
        // An answer naming another number is ignored, a negative answer changes nothing, and a
        // positive one for the shown number turns it to agent.
        answer("0501112233", true);
        answer("0442345678", false);
        assertEquals("044 234 5678 is not found among agents", result().getText().toString());
        answer("0442345678", true);
        assertEquals("044 234 5678 belongs to an agent", result().getText().toString());

        // A negative answer never downgrades a number that the shipped list marks as an agent.
        check("0671234567");
        answer("0671234567", false);
        assertEquals("067 123 4567 belongs to an agent", result().getText().toString());
    }

    @Test
    public void aNumberCheckedWhileTheServiceIsGoneTakesNoEarlierVerdictIntoTheRecreatedPage() {
        check("067 123 45 67");
        // Calling onServiceDisconnected on every bound connection plays the service going away
        // while the activity lives on. The next check still gives the local verdict, and
        // recreation must show that verdict, not the agent verdict of the earlier number.
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(null);
        }
        check("0442345678");
        controller.recreate();
        AppStart.idle();
        page = controller.get().getCheckPhoneFragment().getView();
        assertEquals("044 234 5678 is not found among agents", result().getText().toString());
    }

    /**
     * Plays an API reply with the extras the app reads. LocalBroadcastManager delivers through the
     * main looper, so idle is needed before the label is read.
     */
    private void answer(String phone, boolean agent) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_phone_check_done")
                .putExtra("key_phone", phone).putExtra("key_boolean_rezult", agent));
        AppStart.idle();
    }

    @Test
    public void anEmptyFieldShowsNothingAndAsksNothing() throws Exception {
        // An empty field hides the result and sends nothing to the API, even after queued work has
        // run.
        check("");
        AppStart.idle();
        assertEquals(View.GONE, result().getVisibility());
        assertTrue(checkedByApi.isEmpty());
    }

    @Test
    public void dialOpensTheDialerWithTheTypedNumberOrToastsWithoutOne() {
        Application app = RuntimeEnvironment.getApplication();
        // With an empty field the dial button starts no activity.
        page.findViewById(R.id.btn_dial).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) page.findViewById(R.id.phone_edit)).setText("0671234567");
        page.findViewById(R.id.btn_dial).performClick();
        // The typed number goes into the tel: URI as typed, without formatting.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0671234567", dial.getDataString());

        // checkActivities(true) makes starting an activity that no app resolves fail, and the page
        // turns that failure into a toast.
        shadowOf(app).checkActivities(true);
        page.findViewById(R.id.btn_dial).performClick();
        assertEquals("No app on this device can dial a number", ShadowToast.getTextOfLatestToast());
    }
}
