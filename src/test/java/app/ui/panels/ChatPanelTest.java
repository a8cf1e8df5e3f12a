/*
 * Exercises the chat panel end to end through the stub dispatch server and the running
 * ActivityMain. Rooms arrive as get_chat_rooms events or are put straight into
 * VarApplication.debugGroups, and messages arrive as chat_send_message events. The driver's
 * answers are checked as driver_chat_send_message events the server receives. Helpers build room
 * and message models, register Robolectric media info for audio clips, and read views and adapter
 * items from the activity's window. Each test launches its own device and stops it in a finally
 * block.
 */
package app.ui.panels;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.ChatAdapter;
import app.model.JsonModel;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import resources.ViewIds;
import stubs.Device;
import stubs.DispatchServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server sends the chat rooms one "get_chat_rooms" event each; the room ordering test hands
 * its rooms to the app's group list directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPanelTest {

    /**
     * The server sends the dispatcher's room, then the dispatcher writes: the line pops up, a tap
     * opens the chat, the room shows the unread message; the driver answers in the room and the
     * server receives the answer.
     */
    @Test
    public void driverChatsWithTheDispatcher() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            // Each room goes out as its JSON text, one event per room.
            device.dispatch.emit("get_chat_rooms", room(5, "Диспетчерская", "private", 1, "2024-01-01 10:00:00").getJsonText());
            // group_id 5 ties the message to the room just sent.
            device.dispatch.emit("chat_send_message", message(5, "Диспетчер", "Подъезжайте к вокзалу").toString());
            device.idle(300);
            // Before any tap, the popup line joins the sender's name and the text with ": ".
            assertEquals("Диспетчер: Подъезжайте к вокзалу", text(R.id.chat_messages_text));

            SignedInDriver.click(R.id.chat_messages_panel);
            assertEquals(View.VISIBLE, view(ViewIds.idChatPanel).getVisibility());
            ListView rooms = (ListView) view(ViewIds.idGroupList);
            View row = rooms.getAdapter().getView(0, null, rooms);
            assertEquals("Диспетчерская", ((TextView) row.findViewById(ViewIds.idName)).getText().toString());
            // The unread count is 1 because no room is open when the message arrives.
            assertEquals("1", ((TextView) row.findViewById(ViewIds.idUnread)).getText().toString());
            assertEquals("Подъезжайте к вокзалу", ((TextView) row.findViewById(ViewIds.idMessage)).getText().toString());

            // The item click opens the room, and idle lets the posted UI work run.
            shadowOf(rooms).performItemClick(0);
            device.idle(300);
            assertEquals(1, messages().size());
            ((TextView) view(ViewIds.idInputField)).setText("Еду");
            SignedInDriver.click(ViewIds.idSendButton);
            // awaitEvent waits up to 5000 ms, and the result is checked for null before it is
            // read.
            DispatchServer.SocketEvent sent = device.dispatch.awaitEvent("driver_chat_send_message", 5000);
            assertNotNull(sent);
            JSONObject answer = new JSONObject(sent.args.get(0).toString());
            assertEquals(5, answer.getInt("group_id"));
            assertEquals("Еду", answer.getString("message"));
            // The name sent is the signed-in driver's, not the dispatcher's.
            assertEquals("ivan", answer.getString("name"));
            assertEquals("text", answer.getString("payload_type"));
        } finally {
            device.stop();
        }
    }

    /**
     * The room list puts fixed rooms first, then the company's rooms not created by the driver,
     * oldest activity first; a tap opens the room shown in that row; an open room lists only its
     * own messages, while the others count theirs as unread. With the chat turned off, opening it
     * hides the panel, open room and all.
     */
    @Test
    public void roomsAreOrderedAndMessagesKeptPerRoom() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            // This room's creator is set to the driver's own client_id, so the list is expected to
            // leave it out.
            JsonModel own = room(4, "Моя", "base", 0, "2024-01-01 08:00:00");
            own.setString("who_id_create", VarApplication.settings.getString("client_id", ""));
            // Rooms are added in mixed order, so only the fixed flag and activity times can decide
            // the order shown.
            VarApplication.debugGroups.add(room(6, "Диспетчерская", "private", 1, "2024-01-03 10:00:00"));
            VarApplication.debugGroups.add(room(2, "Город", "base", 0, "2024-01-02 10:00:00"));
            VarApplication.debugGroups.add(own);
            VarApplication.debugGroups.add(room(3, "Вокзал", "base", 0, "2024-01-01 09:00:00"));
            device.dispatch.emit("chat_send_message", message(6, "Диспетчер", "Все на связи?").toString());
            device.idle(300);
            SignedInDriver.click(R.id.chat_messages_panel);
            ListView rooms = (ListView) view(ViewIds.idGroupList);
            // Four rooms go in and three come out, because the driver's own room is dropped.
            assertEquals(3, rooms.getAdapter().getCount());
            assertEquals("Диспетчерская", roomName(rooms, 0));
            // Вокзал's last activity is earlier than Город's, so it comes first among the rooms
            // that are not fixed.
            assertEquals("Вокзал", roomName(rooms, 1));
            assertEquals("Город", roomName(rooms, 2));

            // Position 1 holds Вокзал, so the title naming it shows that the tap follows the
            // sorted list.
            shadowOf(rooms).performItemClick(1);
            device.idle(300);
            assertEquals("Чат Вокзал", text(ViewIds.idTitleText));
            // Two messages go to room 2 and one goes to room 3, the open room.
            device.dispatch.emit("chat_send_message", message(2, "Петров", "пробка на мосту").toString());
            device.dispatch.emit("chat_send_message", message(3, "Сидоров", "свободен").toString());
            device.dispatch.emit("chat_send_message", message(2, "Петров", "объезд").toString());
            device.idle(500);
            // Only room 3's message is listed, while room 2 counts its two as unread.
            assertEquals(1, messages().size());
            assertEquals("свободен", messages().get(0).getStringOrDefault("message", ""));
            assertEquals(2, VarApplication.findOrderByField(VarApplication.debugGroups, "id", "2", false).getInt("unread", 0));

            // With chat set to 0, openChat must hide the panel even though a room is open.
            VarApplication.settings.putInt("chat", 0);
            ActivityMain.messageChat.openChat();
            assertEquals(View.GONE, view(ViewIds.idChatPanel).getVisibility());
        } finally {
            device.stop();
        }
    }

    /**
     * In the room's list and in its pinned message's panel, a tap on an audio message returns
     * before the clip is ready (1 s here); a second clip releases the first one's player and
     * counter, and a pause releases its own and puts the message back; a clip that can't be read
     * puts its row back to play.
     */
    @Test
    public void audioMessagesPlayOneAtATime() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            // Room 8 matches the room id in the helper's audio URLs.
            device.dispatch.emit("get_chat_rooms", room(8, "Эфир", "private", 1, "2024-01-01 10:00:00").getJsonText());
            // Clip a lasts 5 s and is marked fixed, which makes it the pinned message. b lasts 10
            // s, and c, given 0, cannot be read.
            device.dispatch.emit("chat_send_message", audio("a", 5000).put("fixed", 1).toString());
            device.dispatch.emit("chat_send_message", audio("b", 10000).toString());
            device.dispatch.emit("chat_send_message", audio("c", 0).toString());
            device.idle(300);
            SignedInDriver.click(R.id.chat_messages_panel);
            shadowOf((ListView) view(ViewIds.idGroupList)).performItemClick(0);
            device.idle(300);
            ListView list = (ListView) view(ViewIds.idChatList);
            ChatAdapter adapter = (ChatAdapter) list.getAdapter();
            View a = adapter.getView(0, null, list), b = adapter.getView(1, null, list), c = adapter.getView(2, null, list);
            // Preparation takes 1 s, so a performClick that returns in under a second shows the
            // tap does not wait for the clip.
            long tapped = SystemClock.uptimeMillis();
            a.findViewById(ViewIds.idContainer).performClick();
            assertTrue(SystemClock.uptimeMillis() - tapped < 1000);
            // The 1300 ms idle covers the 1 s preparation.
            device.idle(1300);
            // The adapter's current player is read from its mMediaPlayer field.
            MediaPlayer first = ReflectionHelpers.getField(adapter, "mMediaPlayer");
            b.findViewById(ViewIds.idContainer).performClick();
            device.idle(1300);
            // Tapping b must have released a's player, so its state is END.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
            MediaPlayer second = ReflectionHelpers.getField(adapter, "mMediaPlayer");
            b.findViewById(ViewIds.idPause).performClick();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
            // After the pause, b's row shows its message text again.
            assertEquals("b", ((TextView) b.findViewById(ViewIds.idMessage)).getText().toString());

            tapped = SystemClock.uptimeMillis();
            // The same checks repeat for the pinned message's panel, whose player sits in
            // messageChat's field player.
            SignedInDriver.click(ViewIds.idMessageClickArea);
            assertTrue(SystemClock.uptimeMillis() - tapped < 1000);
            device.idle(1300);
            first = ReflectionHelpers.getField(ActivityMain.messageChat, "player");
            SignedInDriver.click(ViewIds.idMessageClickArea);
            device.idle(1300);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
            SignedInDriver.click(ViewIds.idStopIcon);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(ActivityMain.messageChat, "player")).getState());

            // With every player released, neither counter may move, even after a real second of
            // sleep and 3 s of idle.
            int elapsed = adapter.elapsed, played = ActivityMain.messageChat.playbackSeconds;
            Thread.sleep(1100);
            device.idle(3000);
            assertEquals(elapsed, adapter.elapsed);
            assertEquals(played, ActivityMain.messageChat.playbackSeconds);
            // Clip c was registered to throw IOException, so its row goes back to play: play
            // visible, pause gone.
            c.findViewById(ViewIds.idContainer).performClick();
            assertEquals(View.VISIBLE, c.findViewById(ViewIds.idPlay).getVisibility());
            assertEquals(View.GONE, c.findViewById(ViewIds.idPause).getVisibility());
        } finally {
            device.stop();
        }
    }

    /**
     * A voice message held over a second is uploaded and announced in the room it was recorded in,
     * also when the driver leaves the room during the upload.
     */
    @Test
    public void voiceMessageReachesItsRoomAfterLeaving() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            // An empty JSON reply is registered for upload, so the voice file's upload gets an
            // answer.
            device.dispatch.put("upload", new JSONObject());
            device.dispatch.emit("get_chat_rooms", room(5, "Диспетчерская", "private", 1, "2024-01-01 10:00:00").getJsonText());
            device.dispatch.emit("chat_send_message", message(5, "Диспетчер", "Где вы?").toString());
            device.idle(300);
            SignedInDriver.click(R.id.chat_messages_panel);
            shadowOf((ListView) view(ViewIds.idGroupList)).performItemClick(0);
            device.idle(300);
            View voice = view(ViewIds.idVoiceButton);
            // The press starts the hold. The permission result is then delivered by hand, with
            // request code 1014 and RECORD_AUDIO granted.
            voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            ActivityMain.getInstance().onRequestPermissionsResult(1014, new String[] {Manifest.permission.RECORD_AUDIO},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            // Three bytes are written at the recording path read from messageChat, so there is a
            // file to upload.
            Files.write(Paths.get((String) ReflectionHelpers.getField(ActivityMain.messageChat, "recordPath")), new byte[] {1, 2, 3});
            // Sleeping 1200 ms makes the hold longer than one second.
            Thread.sleep(1200);
            voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // The header tap leaves the room while the upload is under way.
            SignedInDriver.click(ViewIds.idHeaderBar);
            DispatchServer.SocketEvent sent = device.dispatch.awaitEvent("driver_chat_send_message", 5000);
            assertNotNull(sent);
            JSONObject voiceMessage = new JSONObject(sent.args.get(0).toString());
            // group_id is still 5 although the room was left.
            assertEquals(5, voiceMessage.getInt("group_id"));
            assertEquals("audio", voiceMessage.getString("payload_type"));
        } finally {
            device.stop();
        }
    }

    /**
     * Every room is created by client "1"; the ordering test overrides this for the driver's own
     * room.
     */
    private static JsonModel room(int id, String name, String type, int fixed, String lastMessageTime) {
        JsonModel room = new JsonModel();
        room.setInt("id", id);
        room.setString("name", name);
        room.setString("type", type);
        room.setInt("fixed", fixed);
        room.setString("who_id_create", "1");
        room.setString("last_message_time", lastMessageTime);
        return room;
    }

    /**
     * Each message comes from client "1" with fixed datetime and rnd values and a text payload
     * type; audio replaces payload and payload_type.
     */
    private static JSONObject message(int room, String name, String text) throws Exception {
        return new JSONObject().put("datetime", "1700000000000").put("client_id", "1").put("name", name).put("group_id", room)
                .put("message", text).put("payload", "").put("rnd", "1").put("payload_type", "text");
    }

    /** An audio message in room 8 whose clip lasts millis and takes 1 s to prepare; 0 makes it unreadable. */
    private static JSONObject audio(String text, int millis) throws Exception {
        // The URL names room 8 and the message text, so each audio message has its own data
        // source.
        String url = "https://localhost/images/chat/8/" + text + ".mp3";
        // MediaInfo(millis, 1000) sets the clip's duration and a 1000 ms preparation delay; for 0
        // the source throws IOException instead.
        if (millis > 0) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 1000));
        else ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        return message(8, "Петров", text).put("payload", url).put("payload_type", "audio");
    }

    /** The messages the open room's list shows. */
    private static java.util.List<JsonModel> messages() {
        ListView list = (ListView) view(ViewIds.idChatList);
        java.util.List<JsonModel> shown = new java.util.ArrayList<>();
        // Items are read from the adapter, not from row views, so the result does not depend on
        // which rows are laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add((JsonModel) list.getAdapter().getItem(i));
        return shown;
    }

    private static String roomName(ListView rooms, int position) {
        // A room with no name reads as "".
        return ((JsonModel) rooms.getAdapter().getItem(position)).getStringOrDefault("name", "");
    }

    /**
     * The search starts at the window's decor view and so covers the whole window.
     */
    private static View view(int id) {
        return ActivityMain.getInstance().getWindow().getDecorView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
