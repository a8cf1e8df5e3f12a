package app.tasks;

import android.os.AsyncTask;

import elletra.taxidriver.main.VarApplication;

import ui.base.BaseActivity;

/**
 * Opens a chat group's messages. A group's messages are kept as they arrive over the socket
 * (NotificationService.handleChatMessage adds them to VarApplication.groupMessages); the app asks
 * the server for no older ones. So loading a group shows what has arrived: the task tells the chat
 * to refresh, and the chat picks the group's messages out of groupMessages.
 */
public class LoadMessagesTask extends AsyncTask<Void, Void, Void> {
    private final int groupId;

    public LoadMessagesTask(int groupId) {
        this.groupId = groupId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Nothing is fetched here; the messages are already in groupMessages.
        VarApplication.logDebug("LoadMessagesTask: group " + groupId);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground returns. The refresh request itself carries
        // no group id.
        BaseActivity.sendUpdateChat(VarApplication.appContext, false);
    }
}
