package app.ui.panels;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.model.JsonModel;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import resources.ViewIds;
import stubs.Device;
import stubs.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
            device.dispatch.emit("get_chat_rooms", room(5, "Диспетчерская", "private", 1, "2024-01-01 10:00:00").getJsonText());
            device.dispatch.emit("chat_send_message", message(5, "Диспетчер", "Подъезжайте к вокзалу").toString());
            device.idle(300);
            assertEquals("Диспетчер: Подъезжайте к вокзалу", text(R.id.chat_messages_text));

            SignedInDriver.click(R.id.chat_messages_panel);
            assertEquals(View.VISIBLE, view(ViewIds.idChatPanel).getVisibility());
            ListView rooms = (ListView) view(ViewIds.idGroupList);
            View row = rooms.getAdapter().getView(0, null, rooms);
            assertEquals("Диспетчерская", ((TextView) row.findViewById(ViewIds.idName)).getText().toString());
            assertEquals("1", ((TextView) row.findViewById(ViewIds.idUnread)).getText().toString());
            assertEquals("Подъезжайте к вокзалу", ((TextView) row.findViewById(ViewIds.idMessage)).getText().toString());

            shadowOf(rooms).performItemClick(0);
            device.idle(300);
            assertEquals(1, messages().size());
            ((TextView) view(ViewIds.idInputField)).setText("Еду");
            SignedInDriver.click(ViewIds.idSendButton);
            DispatchServer.SocketEvent sent = device.dispatch.awaitEvent("driver_chat_send_message", 5000);
            assertNotNull(sent);
            JSONObject answer = new JSONObject(sent.args.get(0).toString());
            assertEquals(5, answer.getInt("group_id"));
            assertEquals("Еду", answer.getString("message"));
            assertEquals("ivan", answer.getString("name"));
            assertEquals("text", answer.getString("payload_type"));
        } finally {
            device.stop();
        }
    }

    /**
     * The room list puts fixed rooms first, then the company's rooms not created by the driver,
     * oldest activity first; a tap opens the room shown in that row; an open room lists only its
     * own messages, while the others count theirs as unread.
     */
    @Test
    public void roomsAreOrderedAndMessagesKeptPerRoom() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            JsonModel own = room(4, "Моя", "base", 0, "2024-01-01 08:00:00");
            own.setString("who_id_create", VarApplication.settings.getString("client_id", ""));
            VarApplication.debugGroups.add(room(6, "Диспетчерская", "private", 1, "2024-01-03 10:00:00"));
            VarApplication.debugGroups.add(room(2, "Город", "base", 0, "2024-01-02 10:00:00"));
            VarApplication.debugGroups.add(own);
            VarApplication.debugGroups.add(room(3, "Вокзал", "base", 0, "2024-01-01 09:00:00"));
            device.dispatch.emit("chat_send_message", message(6, "Диспетчер", "Все на связи?").toString());
            device.idle(300);
            SignedInDriver.click(R.id.chat_messages_panel);
            ListView rooms = (ListView) view(ViewIds.idGroupList);
            assertEquals(3, rooms.getAdapter().getCount());
            assertEquals("Диспетчерская", roomName(rooms, 0));
            assertEquals("Вокзал", roomName(rooms, 1));
            assertEquals("Город", roomName(rooms, 2));

            shadowOf(rooms).performItemClick(1);
            device.idle(300);
            assertEquals("Чат Вокзал", text(ViewIds.idTitleText));
            device.dispatch.emit("chat_send_message", message(2, "Петров", "пробка на мосту").toString());
            device.dispatch.emit("chat_send_message", message(3, "Сидоров", "свободен").toString());
            device.dispatch.emit("chat_send_message", message(2, "Петров", "объезд").toString());
            device.idle(500);
            assertEquals(1, messages().size());
            assertEquals("свободен", messages().get(0).getStringOrDefault("message", ""));
            assertEquals(2, VarApplication.findOrderByField(VarApplication.debugGroups, "id", "2", false).getInt("unread", 0));
        } finally {
            device.stop();
        }
    }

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

    private static JSONObject message(int room, String name, String text) throws Exception {
        return new JSONObject().put("datetime", "1700000000000").put("client_id", "1").put("name", name).put("group_id", room)
                .put("message", text).put("payload", "").put("rnd", "1").put("payload_type", "text");
    }

    /** The messages the open room's list shows. */
    private static java.util.List<JsonModel> messages() {
        ListView list = (ListView) view(ViewIds.idChatList);
        java.util.List<JsonModel> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add((JsonModel) list.getAdapter().getItem(i));
        return shown;
    }

    private static String roomName(ListView rooms, int position) {
        return ((JsonModel) rooms.getAdapter().getItem(position)).getStringOrDefault("name", "");
    }

    private static View view(int id) {
        return ActivityMain.getInstance().getWindow().getDecorView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
