/*
 * Shows the text from the launching intent's "text" extra in an alert dialog and ties this
 * activity's life to that dialog. The positive button finishes this activity and starts the main
 * activity. The negative button and cancelling only finish it. Once the dialog is shown, a timer
 * finishes the activity after the chat dialog time, even if the user never answers.
 */
package elletra.taxidriver.viewer;

import app.ui.panels.ButtonLabels;
import app.ui.panels.ThemeIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import elletra.taxidriver.main.VarApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityChatDialog extends AppCompatActivity {

    AlertDialog.Builder dialogBuilder;
    /**
     * Holds this activity so the timer task, which is an anonymous class running on another
     * thread, can reach it; it is set in onCreate before the timer is scheduled.
     */
    ActivityChatDialog self;

    private void onPositiveClick(DialogInterface dialog, int which) {
        finish();
        startActivity(new Intent(getApplicationContext(), ActivityMain.class));
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        finish();
    }

    private void onCancelDialog(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        Intent intent = getIntent();
        // Starts empty so the dialog still gets a message when no "text" extra was sent.
        String msg = "";
        if (intent.hasExtra("text")) {
            msg = intent.getStringExtra("text");
        }
        dialogBuilder = new AlertDialog.Builder(this, ThemeIds.dialogTheme);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(ButtonLabels.positiveButton, (dialog, which) -> ActivityChatDialog.this.onPositiveClick(dialog, which));
        dialogBuilder.setNegativeButton(ButtonLabels.negativeButton, (dialog, which) -> ActivityChatDialog.this.onNegativeClick(dialog, which));
        dialogBuilder.setOnCancelListener(dialog -> ActivityChatDialog.this.onCancelDialog(dialog));
        dialogBuilder.show();

        // Closes the dialog automatically after a delay
        final Timer timer = new Timer();
        final TimerTask autoCloseTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer from inside its own task makes this run its last, so the
                // timer's background thread can end once the activity is finished.
                timer.cancel();
                Activity activity = self;
                if (activity != null) {
                    activity.finish();
                }
            }
        };

        // The delay is the chat dialog time; the task runs on the timer thread, not the UI thread.
        timer.schedule(autoCloseTask, VarApplication.chatDialogTimeMs);
    }
}
