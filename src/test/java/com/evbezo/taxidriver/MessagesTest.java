/*
 * Exercises the message features reached from the options menu after App.loggedIn: text messages
 * with a template picker, notes, dialogs restored after the activity is recreated, and voice
 * recording with upload. Dialogs are reached as Robolectric's newest dialog or through their
 * DialogFragments looked up by tag. Results are checked on the replacement server, either through
 * App.requests by type (52 for text messages, 55 for notes) or in the account's Feed array, and in
 * the feed list fragment. VoiceMessageFragment's private recorder fields are read by reflection,
 * and one test replaces the recorder with the BusyMicrophone shadow.
 */
package com.evbezo.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.media.MediaRecorder;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.evbezo.fragment.VoiceMessageFragment;
import com.evbezo.model.Feed;
import com.evbezo.ontkernel.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Job 9: the feed, text messages with templates, notes and voice messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Test
    public void textMessageFromATemplateIsSentAndJoinsTheFeed() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        App.select(activity, R.id.menu_text_message);
        Dialog message = ShadowDialog.getLatestDialog();
        // The template button opens a second dialog on top. Clicking its item 1 fills the message
        // field of the message dialog, which is why that dialog was kept in a variable before the
        // picker covered it.
        message.findViewById(R.id.msg_template).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        EditText text = (EditText) message.findViewById(R.id.newmessage);
        assertEquals("I have arrived.", text.getText().toString());
        message.findViewById(R.id.send).performClick();
        App.idle();
        assertEquals("I have arrived.", App.requests("anna", 52).get(0).get("content").getAsString());

        // The Feed item shows the feed list fragment, and the poll fetches the server's feed. The
        // sent message must then be the first of two entries, next to the message the account
        // already had.
        App.menu(activity).performIdentifierAction(R.id.menu_messages, 0);
        App.poll();
        ListAdapter feed = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.expander_fragment)).getListAdapter();
        assertEquals(2, feed.getCount());
        Feed sent = (Feed) feed.getItem(0);
        assertEquals("I have arrived.", sent.getMessage());
        // An ID below 10000 would mean the list still shows the locally created entry rather than
        // the one returned by the poll.
        assertTrue("the server's copy was merged into the driver's", sent.getID() >= 10000);
    }

    @Test
    public void noteIsSent() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        App.select(activity, R.id.menu_note);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.newmessage)).setText("Fahrgast hat Schirm vergessen");
        note.findViewById(R.id.send).performClick();
        App.idle();
        assertEquals("Fahrgast hat Schirm vergessen", App.requests("anna", 55).get(0).get("content").getAsString());
    }

    @Test
    public void messageAndNoteDialogsRecreatedByTheSystemStillSend() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        // Both dialogs are opened before recreate, so each must be restored by its DialogFragment
        // under the tags newMessage and newNote. They are looked up in the new activity's fragment
        // manager.
        App.select(activity, R.id.menu_text_message);
        App.select(activity, R.id.menu_note);
        ActivityController<TaxiDriverActivity> controller = App.controller().recreate();
        App.idle();
        Dialog message = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("newMessage")).getDialog();
        ((EditText) message.findViewById(R.id.newmessage)).setText("Bin gleich da");
        message.findViewById(R.id.send).performClick();
        Dialog note = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("newNote")).getDialog();
        ((EditText) note.findViewById(R.id.newmessage)).setText("Kindersitz");
        note.findViewById(R.id.send).performClick();
        // A single idle after both clicks is enough, because App.idle waits until the service's
        // submit pool is empty.
        App.idle();
        assertEquals("Bin gleich da", App.requests("anna", 52).get(0).get("content").getAsString());
        assertEquals("Kindersitz", App.requests("anna", 55).get(0).get("content").getAsString());
    }

    @Test
    public void aRecordingClosedWithinItsFirstSecondIsReleased() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        App.select(activity, R.id.menu_voice_record);
        Dialog voice = ShadowDialog.getLatestDialog();
        // Record creates the MediaRecorder in the fragment's mRecorder. That object is captured
        // right away so its shadow can be checked after the dialog closes.
        voice.findViewById(R.id.record_btn).performClick();
        Field recorder = VoiceMessageFragment.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        MediaRecorder running = (MediaRecorder) recorder.get(activity.getSupportFragmentManager().findFragmentByTag("newVoiceMessage"));
        // The looper clock has not moved since Record, so the recording is closed within its first
        // second. The captured recorder must still end in the released state.
        voice.findViewById(R.id.close).performClick();
        App.idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(running).getState());
    }

    @Test
    @Config(shadows = MessagesTest.BusyMicrophone.class)
    public void aBusyMicrophoneLeavesTheRecordButtonWorking() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        App.select(activity, R.id.menu_voice_record);
        Dialog voice = ShadowDialog.getLatestDialog();
        // Every prepare throws here, yet after the failed start the button must read Record again.
        // The second click proves that it still reaches prepare, which makes sTries 2.
        voice.findViewById(R.id.record_btn).performClick();
        assertEquals(activity.getString(R.string.record), ((TextView) voice.findViewById(R.id.record_btn)).getText().toString());
        voice.findViewById(R.id.record_btn).performClick();
        assertEquals(2, BusyMicrophone.sTries);
    }

    /** The host's microphone, taken by another app. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * Counts the calls to prepare. It is raised before the throw, so every failed attempt is
         * counted.
         */
        static int sTries;

        @Implementation
        @Override
        protected void prepare() {
            sTries++;
            // Stands for a recorder that cannot start because another app holds the microphone.
            throw new IllegalStateException("microphone busy");
        }
    }

    @Test
    public void voiceMessageIsRecordedAndUploaded() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        App.select(activity, R.id.menu_voice_record);
        Dialog voice = ShadowDialog.getLatestDialog();
        ((EditText) voice.findViewById(R.id.message_title)).setText("Stau");
        voice.findViewById(R.id.record_btn).performClick();
        Field fileName = VoiceMessageFragment.class.getDeclaredField("mFileName");
        fileName.setAccessible(true);
        // The recording path comes from the fragment's mFileName. A few bytes are written there so
        // that the file the upload reads exists and is not empty.
        File recording = new File((String) fileName.get(activity.getSupportFragmentManager().findFragmentByTag("newVoiceMessage")));
        Files.write(recording.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Moving the main looper one second ahead lets the recording last a full second before the
        // second Record click stops it. A recording that short of a second is the one the earlier
        // test releases.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        voice.findViewById(R.id.record_btn).performClick();
        voice.findViewById(R.id.send_btn).performClick();
        // The upload runs in the background, so waitFor polls until the account's Feed has a
        // second entry after the one it started with.
        App.waitFor(() -> App.server.account("anna").getAsJsonArray("Feed").size() > 1);

        JsonObject uploaded = App.server.account("anna").getAsJsonArray("Feed").get(1).getAsJsonObject();
        assertEquals("Stau", uploaded.get("Title").getAsString());
        // The server stores the uploaded file under a name ending in .mp4, not the title, as the
        // message.
        assertTrue(uploaded.get("Message").getAsString().endsWith(".mp4"));
        App.poll();
        App.menu(activity).performIdentifierAction(R.id.menu_messages, 0);
        App.idle();
        ListFragment feed = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.expander_fragment);
        TextView row = (TextView) feed.getListAdapter().getView(0, null, feed.getListView()).findViewById(R.id.message);
        // The feed row for a voice entry shows the fixed voice_message_title string and not the
        // stored file name.
        assertEquals(activity.getString(R.string.voice_message_title), row.getText().toString());
    }
}
