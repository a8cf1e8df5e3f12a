package app.ui.panels;

import app.model.JsonModel;

import elletra.taxidriver.R;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

/**
 * Pop-up line with the last chat message received while the chat is closed ("name: message").
 * A tap hides it and opens the chat.
 */
public class ChatMessages {

    private FrameLayout panel;
    private TextView messageText;

    public ChatMessages(View root) {
        panel = (FrameLayout) root.findViewById(R.id.chat_messages_panel);
        messageText = (TextView) root.findViewById(R.id.chat_messages_text);
        // The whole panel takes the tap, not only the text.
        panel.setOnClickListener(v -> onClick());
        panel.setVisibility(View.GONE);
    }

    private void onClick() {
        setVisible(false);
        ActivityMain.messageChat.openChat();
    }

    /**
     * The newest message is the last one in VarApplication.groupMessages; nothing is shown while
     * the list is empty.
     */
    public void showLastMessage() {
        if (VarApplication.groupMessages.isEmpty()) {
            return;
        }
        // Entries are cast to JsonModel; the list is only read here, never changed.
        JsonModel message = (JsonModel) VarApplication.groupMessages.get(VarApplication.groupMessages.size() - 1);
        // A missing name or message becomes an empty string, so a message without a name shows as
        // ": text".
        messageText.setText(message.getStringOrDefault("name", "") + ": " + message.getStringOrDefault("message", ""));
        setVisible(true);
    }

    public void setVisible(boolean visible) {
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
