/*
 * Counts seconds of audio playback for ChatPanel. Each run on the Timer thread increments
 * playbackSeconds, then posts a UI-thread update that writes the formatted count into the panel's
 * messageText.
 */
package app.ui.panels;

import ui.base.Formats;

import elletra.taxidriver.viewer.ActivityMain;

import java.util.TimerTask;

class PlaybackTimerTask extends TimerTask {
    final ChatPanel chatPanel;

    PlaybackTimerTask(ChatPanel chatPanel) {
        this.chatPanel = chatPanel;
    }
    private void updateTimerLabel() {
        chatPanel.messageText.setText(Formats.formatDuration(chatPanel.playbackSeconds));
    }
    public void run() {
        chatPanel.playbackSeconds++;
        ActivityMain.getInstance().runOnUiThread(this::updateTimerLabel);
    }
}
