/*
 * Runs on the background thread of the Timer that ChatAdapter.playAudio starts. Each run bumps the
 * adapter's shared elapsed counter and posts the text change to the UI thread through
 * ActivityMain, since views may only be changed there.
 */
package app.adapters;

import elletra.taxidriver.viewer.ActivityMain;

import ui.base.Formats;

import java.util.TimerTask;

// Counts the seconds of audio playback and shows them in the message text.
class ChatTimerTask extends TimerTask {
    final ChatAdapter adapter ;
    final ChatAdapter.ChatViewHolder holder;
    ChatTimerTask(ChatAdapter adapter, ChatAdapter.ChatViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }
    private void showElapsed(ChatAdapter.ChatViewHolder holder){
        holder.messageText.setText(Formats.formatElapsed(adapter.elapsed));
    }
    @Override
    public void run() {
        adapter.elapsed++;
        ActivityMain.getInstance().runOnUiThread(() -> showElapsed(holder));
    }
}
