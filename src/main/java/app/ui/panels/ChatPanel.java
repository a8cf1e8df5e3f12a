/*
 * Runs a chat panel that holds a group list, the message list of one open group, a detail pane for
 * a single message, an attach menu and hold-to-record voice notes. The constructor only binds
 * views and listeners. openChat shows the panel. openGroup swaps the group list for the message
 * list and fills it from VarApplication.groupQueue or a LoadMessagesTask, and hideChat steps back
 * from a group to the list before it closes the panel. Outgoing text, location and audio messages
 * are built as JSON and handed to NotificationService.emitChatSend. The flags groupOpen and
 * chatOpen, with currentGroup, steer refreshChatView, hideChat and openChat.
 */
package app.ui.panels;

import resources.LayoutRes;
import resources.ViewIds;
import app.tasks.LoadMessagesTask;

import app.adapters.ChatAdapter;
import app.adapters.GroupListAdapter;
import app.adapters.IconListAdapter;

import app.dcc.ImageLoadTask;

import app.model.Category;
import app.model.JsonModel;

import ui.base.BaseActivity;
import ui.base.Formats;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPanel {

    /**
     * Counts seconds of audio playback through PlaybackTimerTask. A new one is created each time a
     * clip finishes preparing, and it is cancelled on stop, on completion or when another clip
     * starts.
     */
    public Timer playbackTimer;

    /**
     * The recording counter, static so every ChatPanel shares it. startRecording creates it only
     * when it is null; stopRecording, showNoPermission and uploadAudio cancel it and set it back
     * to null.
     */
    public static Timer sharedTimer;

    // UI elements
    private View rootView;
    private FrameLayout chatPanel;
    private LinearLayout headerBar, attachMenu, recordPanel;
    private LinearLayout messageClickArea, groupInfoBar;

    private ImageView sendButton, scrollDownButton;
    private ImageView geoIcon, imageIcon, playIcon, stopIcon, attachButton;

    private ImageView avatarView;
    private ImageView recordIndicator;
    private TextView titleText, inputField;
    TextView messageText;
    private TextView messageTime, senderName, senderPosition;
    private TextView recordTimeLabel;
    private FrameLayout messageDetailPanel;
    private ImageButton voiceButton;
    private ImageView menuButton;

    private ListView groupList, chatList, menuList;

    /**
     * Bound to the shared VarApplication.filteredGroupMessages list, so refreshChatView updates it
     * by refiltering that list and calling notifyDataSetChanged instead of building a new adapter.
     */
    private ArrayAdapter messageAdapter;
    /**
     * Starts on the unsorted debugGroups list and is replaced by a new adapter over the sorted
     * groups each time refreshChatView runs with no group open.
     */
    private ListAdapter groupAdapter;

    /**
     * Set by openGroup and cleared by hideChat when it leaves a group; onSendClick, the location
     * menu item, openChat and refreshChatView read its id and name.
     */
    private JsonModel currentGroup;

    /**
     * Incremented once a second by the recording counter. stopRecording reads it to tell a short
     * tap from a hold, uploadAudio puts it in the message text, and uploadAudio resets it to 0.
     */
    public int recordSeconds = 0;
    /**
     * Reset to 0 when a prepared clip starts and incremented by PlaybackTimerTask, which writes
     * the formatted value into messageText.
     */
    public int playbackSeconds = 0;

    /**
     * True from openGroup until hideChat leaves the group. chatOpen is true from openChat until
     * hideChat actually hides the panel.
     */
    private boolean groupOpen = false;

    /**
     * First visible position at the previous scroll-state change; comparing the new position with
     * it gives the scroll direction.
     */
    private int previousFirstItem = 0;
    private boolean scrolledUp = false;
    private boolean chatOpen = false;

    /**
     * Refreshed on every scroll-state change. lastVisibleItem is compared with the last index to
     * decide whether the scroll-down button shows.
     */
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;


    /**
     * Logs the index of the pressed dialog button and shows the same fixed long toast whatever the
     * button is.
     */
    protected DialogInterface.OnClickListener unsupportedClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            VarApplication.postDebugMessage("clickCarMessageListener" + which);
            VarApplication.showToastLong("Функция в разработке");
        }
    };
    /**
     * Shows every entry in VarApplication.groupQueue whose group_id equals groupId in the detail
     * pane and starts a LoadMessagesTask only when none matched. For example, groupId 7 with two
     * queued entries of group_id 7 calls showMessage twice, the second entry stays on screen, and
     * no task runs. A groupId of 0 or less skips the scan and always loads.
     */
    private void loadGroup(int groupId) {
        boolean savedMessages = false;
        if(groupId > 0) {
            // проверить сохраненные сообщения, если таковые имеются то показать, иначе - загрузить список
            for (int i = 0; i < VarApplication.groupQueue.size(); i++) {
                JsonModel savedGroup = VarApplication.groupQueue.get(i);
                if (savedGroup.getInt("group_id", 0) == groupId) {
                    showMessage(VarApplication.groupQueue.get(i));
                    savedMessages = true;
                }
            }
        }

        if(!savedMessages) {
            new LoadMessagesTask(groupId).execute();
        }
    }


    /**
     * Only binds views; the panel itself stays hidden until openChat.
     */
    public ChatPanel(View root) {
        bindViews(root);
    }

    // Initialize UI references and listeners
    private void bindViews(View root) {
        rootView = root;

        // Assign views
        chatPanel = (FrameLayout) root.findViewById(ViewIds.idChatPanel);
        messageDetailPanel = (FrameLayout) rootView.findViewById(ViewIds.idMessageDetailPanel);
        messageClickArea = (LinearLayout) rootView.findViewById(ViewIds.idMessageClickArea);

        messageText = (TextView) rootView.findViewById(ViewIds.idMessageText);
        senderName = (TextView) rootView.findViewById(ViewIds.idSenderName);
        senderPosition = (TextView) rootView.findViewById(ViewIds.idSenderPosition);
        messageTime = (TextView) rootView.findViewById(ViewIds.idMessageTime);

        avatarView = (ImageView) rootView.findViewById(ViewIds.idAvatar);
        imageIcon = (ImageView) rootView.findViewById(ViewIds.idImageIcon);
        geoIcon = (ImageView) rootView.findViewById(ViewIds.idGeoIcon);

        playIcon = (ImageView) rootView.findViewById(ViewIds.idPlayIcon);
        stopIcon = (ImageView) rootView.findViewById(ViewIds.idStopIcon);
        // The detail pane stays hidden until showMessage fills it.
        messageDetailPanel.setVisibility(View.GONE);
        stopIcon.setOnClickListener(v -> stopPlayback(v));

        titleText = (TextView) rootView.findViewById(ViewIds.idTitleText);
        headerBar = (LinearLayout) rootView.findViewById(ViewIds.idHeaderBar);
        groupInfoBar = (LinearLayout) rootView.findViewById(ViewIds.idGroupInfoBar);
        groupInfoBar.setVisibility(View.GONE);
        // A tap on the header goes through closeChat, so with a group open it only returns to the
        // group list.
        headerBar.setOnClickListener(v -> onCloseClick(v));

        groupList = (ListView) rootView.findViewById(ViewIds.idGroupList);
        groupAdapter = new GroupListAdapter(VarApplication.appContext, LayoutRes.listItemLayout, VarApplication.debugGroups);
        groupList.setAdapter(groupAdapter);

        chatList = (ListView) rootView.findViewById(ViewIds.idChatList);
        // The adapter holds the shared filtered list itself, which
        // VarApplication.filterGroupMessages refills for the open group.
        messageAdapter = new ChatAdapter(VarApplication.appContext, LayoutRes.listItemLayout, VarApplication.filteredGroupMessages);
        chatList.setAdapter(messageAdapter);

        // onScroll does nothing; all bookkeeping happens when the scroll state changes.
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
            }

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                if(view.getId()==chatList.getId()) {
                    final int currentFirstVisibleItem = chatList.getFirstVisiblePosition();
                    final int currentLastVisibleItem = chatList.getLastVisiblePosition();
                    firstVisibleItem = currentFirstVisibleItem;
                    lastVisibleItem = currentLastVisibleItem;
                    // Either direction shows the scroll-down button. Only scrolledUp differs:
                    // previous 10 and now 14 sets it false, previous 14 and now 10 sets it true.
                    if (currentFirstVisibleItem > previousFirstItem) {
                        scrolledUp = false;
                        scrollDownButton.setVisibility(View.VISIBLE);
                        VarApplication.postDebugMessage("scrolling down...");
                    } else if (currentFirstVisibleItem < previousFirstItem) {
                        scrolledUp = true;
                        scrollDownButton.setVisibility(View.VISIBLE);
                        VarApplication.postDebugMessage("scrolling up...");
                    }
                    previousFirstItem = firstVisibleItem;
                    VarApplication.postDebugMessage("current chat VisibleItem: " + previousFirstItem + " " + lastVisibleItem);
                }
                // State 0 is OnScrollListener.SCROLL_STATE_IDLE. Once scrolling stops, the button
                // hides only if the last row is visible: with 30 rows, a last visible index of 29
                // hides it and 25 keeps it shown.
                if(scrollState == 0) {
                    VarApplication.postDebugMessage("scrolling stopped...");
                    firstVisibleItem = chatList.getFirstVisiblePosition();
                    lastVisibleItem = chatList.getLastVisiblePosition();
                    if(lastVisibleItem == chatList.getCount() - 1) {
                        scrollDownButton.setVisibility(View.GONE);
                    } else {
                        scrollDownButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        groupList.setOnItemClickListener((adapterView, view, i, l) -> onGroupItemClick(adapterView, view, i, l));
        chatList.setVisibility(View.GONE);

        // messagePanel
        ImageView mpClose = (ImageView)rootView.findViewById(ViewIds.idChatCloseButton);
        // Goes through the static ActivityMain.messageChat rather than this instance. Since
        // openChat hides an open chat, this button closes the panel when the chat is open.
        mpClose.setOnClickListener(v -> onOpenActivityClick(v));

        // events
        voiceButton = (ImageButton) rootView.findViewById(ViewIds.idVoiceButton);
        // Press and release drive the record panel. The handler returns false, so the touch is not
        // consumed.
        voiceButton.setOnTouchListener((v, event) -> onVoiceTouch(v, event));
        recordPanel = (LinearLayout) rootView.findViewById(ViewIds.idRecordPanel);
        recordTimeLabel = (TextView) rootView.findViewById(ViewIds.idRecordTimeLabel);
        recordIndicator = (ImageView) rootView.findViewById(ViewIds.idRecordIndicator);
        recordPanel.setVisibility(View.GONE);

        // menu
        attachMenu = (LinearLayout) rootView.findViewById(ViewIds.idAttachMenu);
        menuList = (ListView) rootView.findViewById(ViewIds.idMenuList);

        // The ids and list order 0, 1, 2 match the positions that onMenuItemClick switches on, so
        // reordering these items changes which action a row triggers.
        ArrayList<Category> menuItems = new ArrayList<>();
        Category category1 = new Category();
        Category category2 = new Category();
        Category category3 = new Category();
        category1.setId(0);
        category2.setId(1);
        category3.setId(2);
        category1.setName("Текстовое сообщение");
        category2.setName("Снять фото");
        category3.setName("Отправить местоположение");
        menuItems.add(category1);
        menuItems.add(category2);
        menuItems.add(category3);

        // Uses the platform select_dialog_item row layout for the attach menu.
        menuList.setAdapter(new IconListAdapter(VarApplication.appContext,  android.R.layout.select_dialog_item, menuItems));
        menuList.setOnItemClickListener((adapterView, view, i, l) -> onMenuItemClick(adapterView, view, i, l));

        inputField = (TextView) rootView.findViewById(ViewIds.idInputField);
        inputField.clearFocus();
        attachButton = (ImageView) rootView.findViewById(ViewIds.idAttachButton);
        // The attach button only shows while a group is open; openGroup and hideChat toggle it.
        attachButton.setVisibility(View.GONE);

        sendButton = (ImageView) rootView.findViewById(ViewIds.idSendButton);
        sendButton.setOnClickListener(v -> onSendClick(v));

        scrollDownButton = (ImageView) rootView.findViewById(ViewIds.idScrollDownButton);
        scrollDownButton.setVisibility(View.GONE);
        scrollDownButton.setOnClickListener(v -> onScrollDownClick(v));

        menuButton = (ImageView) rootView.findViewById(ViewIds.idMenuButton);
        menuButton.setImageResource(DrawableIds.menuIcon);
        menuButton.setOnClickListener(v -> onMenuClick(v));

        // The panel width comes from the stored screen_x setting, which is 0 when that setting is
        // missing.
        ViewGroup.LayoutParams chatParams = chatPanel.getLayoutParams();
        chatParams.width = VarApplication.settings.getInt("screen_x", 0);
        chatPanel.setLayoutParams(chatParams);

        chatPanel.setVisibility(View.GONE);
    }



    /**
     * Releases the current player, which stops it in any state, also while it is still preparing
     * or after its source failed, and stops its counter.
     */
    private void stopPlayback(View v) {
        playIcon.setVisibility(View.VISIBLE);
        stopIcon.setVisibility(View.GONE);

        player.release();

        // Unlike onPlaybackComplete, this does not restore the message text, so messageText keeps
        // the last count shown by the timer.
        if(playbackTimer != null) {
            playbackTimer.cancel();
        }
        playbackTimer = null;
    }

    private void onCloseClick(View v) {
        closeChat();
    }

    /**
     * The item comes from the list's current adapter, which is the sorted group list after any
     * refreshChatView.
     */
    private void onGroupItemClick(AdapterView av, View v, int position, long id) {
        // onclick with GROUP ITEM
        currentGroup = (JsonModel) av.getItemAtPosition(position);
        openGroup(currentGroup);
    }

    private static void onOpenActivityClick(View v) {
        ActivityMain.messageChat.openChat();
    }

    /**
     * ACTION_DOWN hides the input field and shows the record panel with a hint; ACTION_UP stops
     * recording and restores the field. Other actions change nothing.
     */
    private boolean onVoiceTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recording itself does not start in this handler; it only asks ActivityMain for
                // audio permission.
                ActivityMain.getInstance().requestAudioPermission();
                inputField.setVisibility(View.GONE);
                recordTimeLabel.setText(ButtonLabels.recordingHint);
                recordIndicator.setVisibility(View.VISIBLE);
                recordPanel.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                stopRecording();
                recordPanel.setVisibility(View.GONE);
                inputField.setVisibility(View.VISIBLE);
                break;
        }
        return false;
    }

    /**
     * Position 0 only closes the menu. Position 1 stores the photo settings and asks for camera
     * permission. Position 2 sends the current location to the open group.
     */
    private void onMenuItemClick(AdapterView av, View v, int position, long id) {
        // menu attach clickItemListener
        VarApplication.postDebugMessage("chatTypeClickListener" + position);
        switch (position) {
            case 0:
                hideAttachMenu();
                break;
            case 1:
                // Each photo gets a fresh random UUID file name ending in .jpg, and photo_type
                // marks it as a chat photo for whatever reads these settings later.
                String uuidPhoto = UUID.randomUUID().toString();
                VarApplication.settings.putString("photo_title", "Сделайте фотографию");
                VarApplication.settings.putString("photo_name", uuidPhoto + ".jpg");
                VarApplication.settings.putString("photo_type", "chat");
                openPhotoCapture();
                hideAttachMenu();
                break;
            case 2:
                JSONObject pointJson = new JSONObject();
                // rnd is a random number from 0 to 999999 sent as a string, and datetime is the
                // current epoch time in milliseconds as a string; every outgoing message in this
                // class carries both.
                String rndPoint = "" + (new Random()).nextInt(1000000);

                try {
                    // The text joins the stored ch and poz settings, using "?" when either is
                    // missing. The payload is "latitude,longitude" taken from
                    // NotificationService's static fields, which openPayloadFile later passes on
                    // when the message is tapped.
                    pointJson
                            .put("datetime", String.valueOf((new Date()).getTime()))
                            .put("client_id", VarApplication.settings.getString("client_id", "0"))
                            .put("name", VarApplication.settings.getString("nickname", "0"))
                            .put("group_id", currentGroup.getInt("id", 0))
                            .put("message", "Местоположение " + VarApplication.settings.getString("ch", "?") + "-" + VarApplication.settings.getString("poz", "?"))
                            .put("payload", NotificationService.latitudeText + "," + NotificationService.longitudeText)
                            .put("rnd", rndPoint)
                            .put("payload_type", "geoposition");

                    NotificationService.emitChatSend(pointJson.toString());
                } catch (JSONException e) {
                    // If the JSON cannot be built nothing is sent, but the menu still closes.
                    e.printStackTrace();
                }

                hideAttachMenu();
                break;
            default:
                hideAttachMenu();
        }
    }

    /**
     * The input is read, trimmed and cleared, and the keyboard is hidden, before the method
     * decides what to do with the text. Any failure, JSON or otherwise, is only printed.
     */
    private void onSendClick(View v) {
        try {
            JSONObject messageJson;
            String rnd, messageText;
            messageText = inputField.getText().toString().trim();
            inputField.setText("");
            InputMethodManager imm = (InputMethodManager) VarApplication.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                // A group id above 0 sends a chat message; 0 or below treats the text as a console
                // command for handleCommand.
                if(currentGroup.getInt("id", 0) > 0) {
                    messageJson = new JSONObject();
                    rnd = "" + (new Random()).nextInt(1000000);
                    messageJson.put("datetime", String.valueOf((new Date()).getTime()))
                            .put("client_id", VarApplication.settings.getString("client_id", "0"))
                            .put("name", VarApplication.settings.getString("nickname", "0"))
                            .put("group_id", currentGroup.getInt("id", 0))
                            .put("message", messageText)
                            .put("payload", "")
                            .put("rnd", rnd)
                            .put("payload_type", "text");
                    NotificationService.emitChatSend(messageJson.toString());
                } else {
                    handleCommand(messageText);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onScrollDownClick(View v) {
        scrollDownButton.setVisibility(View.GONE);
        // Selecting the position equal to the count moves the list to its end.
        chatList.setSelection(chatList.getCount());
    }

    private void onMenuClick(View v) {
        toggleAttachMenu();
    }

    /**
     * Stops the counter, releases the finished player, puts the message text back in place of the
     * count and restores the play icon.
     */
    private void onPlaybackComplete(JsonModel message, MediaPlayer mediaPlayer) {
        playbackTimer.cancel();
        mediaPlayer.release();
        messageText.setText(message.getString("message"));
        playIcon.setVisibility(View.VISIBLE);
        stopIcon.setVisibility(View.GONE);
    }


    /**
     * The one current MediaPlayer; startPlayback replaces it for each clip.
     */
    private MediaPlayer player;
    /**
     * Releases the player and cancels the counter of the clip before, then readies the source with
     * prepareAsync(), off the UI thread, and starts once it is ready. A failure, at once or while
     * preparing, is printed and puts the icons back as stopPlayback does.
     */
    private
    void startPlayback(JsonModel message, View v) {
        playIcon.setVisibility(View.GONE);
        stopIcon.setVisibility(View.VISIBLE);

        String playFile = message.getString("payload");
        if(player != null) {
            player.release();
        }
        if(playbackTimer != null) {
            playbackTimer.cancel();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(playFile);
            VarApplication.postDebugMessage("Play " + playFile);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener((mediaPlayer, what, extra) -> {
                stopPlayback(v);
                return true;
            });
            player.setOnPreparedListener(mediaPlayer -> {
                mediaPlayer.start();

                playbackSeconds = 0;
                playbackTimer = new Timer();
                // The counter starts only after preparation, so loading time is not counted. Its
                // first tick runs at once, so the label shows 1 right away and then rises once a
                // second.
                playbackTimer.scheduleAtFixedRate(new PlaybackTimerTask(this), 0L, (long) 1000);

                // The completion listener is attached only after start, so the counter and the
                // text restore are tied to a clip that actually began.
                mediaPlayer.setOnCompletionListener(completed -> onPlaybackComplete(message, completed));
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback(v);
        }
    }
    /**
     * Hands the payload string, which location messages fill as "latitude,longitude", to
     * BaseActivity.sendGeoPosition, and an empty string when there is none.
     */
    private static void openPayloadFile(JsonModel message, View v) {
        BaseActivity.sendGeoPosition(VarApplication.appContext, message.getStringOrDefault("payload", ""));
    }
    /**
     * Compares last_message_time as text, so order follows character order. For example, "0900"
     * sorts before "1000", but "99" sorts after "100".
     */
    private static int compareByLastMessage(JsonModel o1, JsonModel o2) {
        String dt1 = o1.getString("last_message_time");
        String dt2 = o2.getString("last_message_time");

        return dt1.compareTo(dt2);
    }
    /**
     * Maps exact, case-sensitive console commands to a reply. Some commands also change settings,
     * delete stored orders or open the debug panel. deltrack and config run their action yet still
     * reply "cmd error", and so do connected and any unknown text.
     */
    private void handleCommand(String sayMessage) {
        String respond;
        if (sayMessage.equals("help")) {
            respond = "HELP\n\non - enable debug\noff - disable debug\ndebug_gps - enable GPS debug\ndebug_gps_off - disable GPS debug\nconfig - settings list\n";
        } else if (sayMessage.equals("connected")) {
            respond = "cmd error";
        } else if (sayMessage.equals("deltrack")) {
            VarApplication.orderDataSource.deleteAll();
            respond = "cmd error";
        } else if (sayMessage.equals("on")) {
            // Both debug flags are stored as the strings "1" and "0".
            VarApplication.settings.putString("debug_screen", "1");
            respond = "Режим отладки включен";
        } else if (sayMessage.equals("off")) {
            VarApplication.settings.putString("debug_screen", "0");
            respond = "Режим отладки выключен";
        } else if (sayMessage.equals("debug_gps")) {
            VarApplication.settings.putString("debug_gps", "1");
            respond = "Режим отладки GPS включен";
        } else if (sayMessage.equals("debug_gps_off")) {
            VarApplication.settings.putString("debug_gps", "0");
            respond = "Режим отладки GPS выключен";
        } else if (sayMessage.equals("config")) {
            ActivityMain.debugPanel.show();
            respond = "cmd error";
        } else if (sayMessage.equals("about")) {
            // The end year of the about text comes from the current date.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
            Date date = new Date();
            String year = formatter.format(date);
            respond = "ABOUT\n\nAcme Taxi Driver v" + VarApplication.appVersionName + "\nDevelopment by John Doe\nAcme 2006-" + year + "\n";
        } else {
            respond = "cmd error";
        }
        // The stored chat_group_id picks the debug feed: -2 goes to GPS, -1 to connection, 0 to
        // taximeter. Any other value posts nothing.
        switch (VarApplication.settings.getInt("chat_group_id", 0)) {
            case -2:
                VarApplication.postGpsDebug(respond);
                return;
            case -1:
                VarApplication.postConnectionDebug(respond);
                return;
            case 0:
                VarApplication.postTaximeterDebug(respond);
                return;
            default:
                return;
        }
    }
    /**
     * Fills the detail pane from one message. It first hides every icon and clears the click
     * handler, then enables only what payload_type needs, and finally loads the sender's avatar.
     */
    private void showMessage(final JsonModel message) {


        String resourceDirPath = ActivityMain.getInstance().getFilesDir().getAbsolutePath() + "/elletra/";
        senderName.setText(message.getStringOrDefault("name", ""));
        messageText.setText(message.getStringOrDefault("message", ""));
        senderPosition.setText(message.getStringOrDefault("ch", "") + "-" + message.getStringOrDefault("poz", ""));

        messageTime.setText(Formats.formatDateTime(message.getStringOrDefault("datetime", "")));
        geoIcon.setVisibility(View.GONE);
        imageIcon.setVisibility(View.GONE);
        stopIcon.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);

        // Clearing the handler first stops a tap from replaying or reopening the previous
        // message's payload.
        messageClickArea.setOnClickListener(null);


        // geoposition taps open the location and audio taps start playback. image only shows its
        // icon, and text or an unknown type adds nothing.
        switch(message.getStringOrDefault("payload_type", "")) {
            case "text":
                break;
            case "geoposition":
                geoIcon.setVisibility(View.VISIBLE);
                messageClickArea.setOnClickListener(v -> openPayloadFile(message, v));
                break;
            case "image":
                imageIcon.setVisibility(View.VISIBLE);
                break;
            case "audio":
                playIcon.setVisibility(View.VISIBLE);
                messageClickArea.setOnClickListener(v -> startPlayback(message, v));
                break;
            default:
                break;
        }

        // The avatar file is users/ava_<client_id>.png under the app's resource directory, with
        // client_id 0 when the message has none.
        String avafilePath = resourceDirPath + "users/ava_" + message.getStringOrDefault("client_id", "0") + ".png";
        File avaFile = new File(avafilePath);
        // A client_id that resolves outside the users folder gets no avatar. For example,
        // "/../../a" turns into ava_/../../a.png, which resolves one level above users, so the
        // view is cleared.
        if(!isInsideFolder(new File(resourceDirPath + "users"), avaFile)) {
            avatarView.setImageDrawable(null);
        } else if(!avaFile.exists()) {
            // A missing avatar is fetched from the host and port settings through
            // images/client.php with the client id. The task runs on the thread pool, so several
            // avatars can load at once.
            ImageLoadTask imageLoadTask = new ImageLoadTask( avatarView, true, avafilePath);
            imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {"https://" + VarApplication.settings.getString("host", "") + ":" + VarApplication.settings.getString("port", "") + "/images/client.php?id=" + message.getStringOrDefault("client_id", "0") + "&type=s&r=" + VarApplication.settings.getString("start_random", "")});
        } else {
            // An avatar already on disk is decoded straight from its path.
            avatarView.setImageDrawable(Drawable.createFromPath(avafilePath));
        }
        messageDetailPanel.setVisibility(View.VISIBLE);

    }
    /**
     * Appending the separator keeps a sibling folder with the same prefix from matching: with
     * folder /f/users the base is "/f/users/", so "/f/users2/a.png" fails. If resolving either
     * path fails, the file counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Builds the displayed group order. Groups with fixed == 1 come first in their input order,
     * then groups of type "base" not created by this client, sorted by compareByLastMessage. A
     * group that is neither fixed nor such a base group is left out of the result.
     */
    private ArrayList sortGroups(ArrayList arrayList) {
        ArrayList<JsonModel> possibleFilterList = new ArrayList<>();
        ArrayList fixedFilterList = new ArrayList();
        int i = 0;
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            JsonModel jsonObject = (JsonModel) arrayList.get(i2);
            if (jsonObject.getInt("fixed", 0) == 1) {
                fixedFilterList.add(jsonObject);
            }
        }
        while (i < arrayList.size()) {
            JsonModel jsonObject2 = (JsonModel) arrayList.get(i);
            if (jsonObject2.getStringOrDefault("type", "").equals("base")) {
                if (!jsonObject2.getStringOrDefault("who_id_create", "").equals(VarApplication.settings.getString("client_id", ""))) {
                    possibleFilterList.add(jsonObject2);
                }
            }
            i++;
        }
        Collections.sort(possibleFilterList, (o1, o2) -> compareByLastMessage(o1, o2));
        fixedFilterList.addAll(possibleFilterList);
        return fixedFilterList;
    }

    /**
     * Only asks for camera permission; the photo settings are stored beforehand by the attach
     * menu.
     */
    private void openPhotoCapture() {
        ActivityMain.getInstance().requestCameraPermission();
    }

    public void closeChat() {
        hideChat(true, false);
    }
    /**
     * With a group open, the first call returns to the group list and rebuilds it, and it stops
     * there unless disableGroupChat is true. For example, closeChat from an open group shows the
     * list; a second closeChat hides the panel with the animation. hideOpenBackground only decides
     * whether the hide animation plays.
     */
    public void hideChat(boolean hideOpenBackground, boolean disableGroupChat) {
        if(groupOpen) {
            groupOpen = false;
            currentGroup = null;
            scrollDownButton.setVisibility(View.GONE);
            chatList.setVisibility(View.GONE);
            groupList.setVisibility(View.VISIBLE);
            groupInfoBar.setVisibility(View.GONE);
            attachButton.setVisibility(View.GONE);
            hideAttachMenu();
            // groupOpen is already false here, so refreshChatView takes the group-list branch and
            // re-sorts the groups.
            refreshChatView();
            if(!disableGroupChat) {
                return;
            }
        }
        chatOpen = false;

        if(hideOpenBackground) {
            Animation animHide = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            chatPanel.startAnimation( animHide );
        }
        chatPanel.setVisibility(View.GONE);
    }
    public void hideAttachMenu() {
        attachMenu.setVisibility(View.GONE);
    }
    public boolean isChatOpen() {
        return chatOpen;
    }
    /**
     * Shows a no-permission text in the record panel and stops the recording counter. The recorder
     * itself is left as it is.
     */
    public void showNoPermission() {
        recordIndicator.setVisibility(View.GONE);
        recordTimeLabel.setText("Нет разрешения");
        if(sharedTimer != null) {
            try {
                sharedTimer.cancel();
                sharedTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Marks the group read and writes it back into debugGroups by id. It also stores its id as
     * chat_group_id, which recording, upload and console replies read later. groupOpen must be set
     * before refreshChatView so that call filters this group's messages; loadGroup then shows
     * saved messages or starts loading.
     */
    public void openGroup(JsonModel g) {
        currentGroup = g;
        currentGroup.setInt("unread", 0);
        currentGroup.setInt("read", 1);
        VarApplication.replaceOrderInList(VarApplication.debugGroups, "id", g.getStringOrDefault("id", "0"), g);
        groupOpen = true;
        VarApplication.settings.putString("chat_group_id", g.getStringOrDefault("id", ""));
        groupList.setVisibility(View.GONE);
        chatList.setVisibility(View.VISIBLE);
        groupInfoBar.setVisibility(View.VISIBLE);
        attachButton.setVisibility(View.VISIBLE);
        refreshChatView();
        loadGroup(g.getInt("id", 0));
    }

    /**
     * When the chat setting is 0, an error is shown and hideChat(false, true) closes the panel
     * even from an open group. When the chat is already open, the call acts as a close. Otherwise
     * it resets ActivityMain's views, zeroes dispatchCount and shows the panel with an animation.
     */
    public void openChat() {
        if (VarApplication.settings.getInt("chat", 0) == 0) {
            NotificationService.showError("Чат отключен", "Чат заблокирован или отключен в настройках", true);
            hideChat(false, true);
            return;
        }
        if (chatOpen) {
            hideChat(false, false);
            return;
        }
        ActivityMain.resetViews();
        chatOpen = true;
        VarApplication.dispatchCount = 0;
        hideAttachMenu();


        // The title uses the open group's name, or the account title when no group is open.
        if(groupOpen) {
            titleText.setText("Чат " + currentGroup.getStringOrDefault("name", ""));
        } else {
            titleText.setText("Чат " + VarApplication.settings.getString("account_title", ""));
        }

        Animation animShow = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
        chatPanel.setVisibility(View.VISIBLE);
        chatPanel.startAnimation( animShow );

    }

    public void toggleAttachMenu() {
        if (attachMenu.getVisibility() == View.VISIBLE) {
            attachMenu.setVisibility(View.GONE);
        } else {
            attachMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set by startRecording and read later on a timer thread by stopRecording's delayed task and
     * by uploadAudio.
     */
    private MediaRecorder recorder;
    private String recordPath;
    private String uploadFolder, uploadFileName;
    private int uploadGroupId;

    /**
     * Makes sure the chat folder and a per-group subfolder exist. It then records into the chat
     * folder, while the upload folder names the group. For example, UUID U and group 12 give
     * recordPath ".../chat/" + "/U.mp3", uploadFolder "chat/12/" and uploadFileName "U.mp3".
     */
    public void startRecording() {
        String uuid = UUID.randomUUID().toString();
        String audioFileNameFolder = VarApplication.appContext.getFilesDir().getAbsolutePath() + "/elletra/chat/";
        File dir = new File(audioFileNameFolder);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        String groupFolder = VarApplication.appContext.getFilesDir().getAbsolutePath() + "/elletra/chat/" + VarApplication.settings.getString("chat_group_id", "_bad_id");
        dir = new File(groupFolder);
        if(!dir.exists()) {
            dir.mkdirs();
        }


        // With no stored group the folder part is "_bad_id" and uploadGroupId falls back to 0.
        uploadFolder = "chat/" + VarApplication.settings.getString("chat_group_id", "_bad_id") + "/";
        uploadGroupId = VarApplication.settings.getInt("chat_group_id", 0);
        uploadFileName = uuid + ".mp3";
        recordPath = audioFileNameFolder + "/" + uuid + ".mp3";

        // MediaRecorder needs this order: source, then output format, then file and encoder, then
        // prepare. The bit rate is 160 * 1024 = 163840 bits per second.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncodingBitRate(160 * 1024);
        recorder.setOutputFile(recordPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Failures in prepare or start are only logged, and the counter below starts either way.
        try {
            recorder.prepare();
        } catch (Exception e) {
            VarApplication.postDebugMessage(":startRecording() prepare() failed");
            e.printStackTrace();
        }
        try {
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            VarApplication.postDebugMessage(":startRecording() start() failed");
        }

        recordSeconds = 0;
        // Only one counter runs at a time. If one is already running it keeps going, and
        // recordSeconds simply restarts at 0. Its first tick fires at once, so a 3.5 s hold reads
        // 4.
        if (sharedTimer == null) {
            sharedTimer = new Timer();
            sharedTimer.scheduleAtFixedRate(new TimerTask() {
                private void updateRecordLabel() {
                    recordTimeLabel.setText(Formats.formatDuration(recordSeconds));
                }
                public void run() {
                    recordSeconds++;
                    // The tick runs on the Timer thread, so the label is updated through
                    // runOnUiThread.
                    ActivityMain.getInstance().runOnUiThread(() -> updateRecordLabel());
                }
            }, 0L, (long) 1000);
        }
    }
    /**
     * A hold shorter than one timer tick shows a hint, releases the recorder and stops the
     * counter. Longer holds stop the counter at once, so the sent duration is the one held, then
     * stop and release the recorder after 500 ms on a background timer thread and upload from that
     * same thread.
     */
    public void stopRecording() {
        if(recordSeconds < 1) {
            VarApplication.showToastShort("Удерживайте для записи сообщения");
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            if(sharedTimer != null) {
                sharedTimer.cancel();
            }
            sharedTimer = null;
        } else {
            if(sharedTimer != null) {
                sharedTimer.cancel();
            }
            sharedTimer = null;
            // The task reads recorder and the upload fields when it runs, not when it is
            // scheduled, so they must stay unchanged for those 500 ms.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (recorder != null) {
                        // stop() finalises the file; it throws when nothing was recorded.
                        try {
                            recorder.stop();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        recorder.release();
                        recorder = null;
                        // Runs on this timer thread, so the network call in uploadAudio does not
                        // block the UI.
                        uploadAudio(recordPath, uploadFolder, uploadFileName);
                    }
                }
            }, 500);

        }
    }

    /**
     * With a group open, the shared message list is refiltered and the view jumps to the end,
     * unless the user has scrolled away (which leaves the scroll-down button visible). Otherwise
     * the sorted group list replaces the adapter and becomes VarApplication.sortedChatGroups.
     */
    public void refreshChatView() {
        // refresh chat and message interface
        ArrayList<JsonModel> refreshOrdersSnapshot;
        if(groupOpen) {
            titleText.setText("Чат " + currentGroup.getStringOrDefault("name", ""));
            // Refills the shared list the message adapter shows with this group's messages before
            // the adapter is notified.
            VarApplication.filterGroupMessages(currentGroup.getString("id"), false);
            messageAdapter.notifyDataSetChanged();
            if(scrollDownButton.getVisibility() == View.GONE) {
                chatList.setSelection(chatList.getCount());
            }
        } else {
            scrollDownButton.setVisibility(View.GONE);
            messageDetailPanel.setVisibility(View.GONE);
            titleText.setText("Чат " + VarApplication.settings.getString("account_title", ""));
            // The sorted list is rebuilt from debugGroups on every call and published as
            // VarApplication.sortedChatGroups before the new adapter uses it.
            refreshOrdersSnapshot = VarApplication.debugGroups;
            refreshOrdersSnapshot = sortGroups(refreshOrdersSnapshot);
            VarApplication.sortedChatGroups = refreshOrdersSnapshot;
            groupAdapter = new GroupListAdapter(VarApplication.appContext, LayoutRes.listItemLayout, VarApplication.sortedChatGroups);
            groupList.setAdapter(groupAdapter);
        }
    }



    /**
     * Posts the recorded file as multipart/form-data to the signed upload URL. The parts are type
     * "audio", title (the file name), description (the folder) and the file bytes. If the source
     * file cannot be opened, the method only logs and leaves the counter as it is.
     */
    public void uploadAudio(String sourceFileUri, String folder, String title) {
        // A permit-all policy lets this thread do network I/O even if it is the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        VarApplication.postDebugMessage("upload_audio...");
        URL url = null;
        FileInputStream fileInputStream = null;
        String boundary =  "*****";
        try {
            fileInputStream = new FileInputStream(sourceFileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fileInputStream!=null) {
            DataOutputStream outputStream;
            String crlf = "\r\n";
            String twoHyphens = "--";
            String boundary1 =  "*****";
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            int maxBufferSize = 1024;
            String rnd = "" + (new Random()).nextInt(1000000);
            String client_key = VarApplication.settings.getString("client_key", "");
            // The signature covers client_key, the method name and the random value, followed by
            // the stored key setting. For example, client_key K and rnd 42 sign
            // "client_key=Kmethod=uploadrandom=42" plus the key, and the same K and 42 go into the
            // URL path next to the signature.
            String signatureObject = "client_key=" + client_key + "method=uploadrandom=" + rnd + VarApplication.settings.getString("key", "");
            String my_sig = Formats.buildSignature(signatureObject);

            try {
                url = new URL("https://" + VarApplication.settings.getString("host", "") + ":" + VarApplication.settings.getString("port", "") + "/api/client_key/" + client_key + "/method/upload/random/" + rnd + "/sig/" + my_sig);
            } catch (MalformedURLException e) {
                VarApplication.postDebugMessage("upload_photo error fileInputStream");
                e.printStackTrace();
                return;
            }
            try
            {
                VarApplication.postDebugMessage("Starting Http File Sending to URL");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // The boundary in this header must equal boundary1 used in the body, or the server
                // cannot split the parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
                outputStream = new DataOutputStream(conn.getOutputStream());
                // Each part is "--boundary", its Content-Disposition line, a blank line, the
                // value, then CRLF.
                outputStream.writeBytes(twoHyphens + boundary1 + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes("audio");
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(twoHyphens + boundary1 + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"title\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(title);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(twoHyphens + boundary1 + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"description\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(folder);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(twoHyphens + boundary1 + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + title + "\"" + crlf);
                outputStream.writeBytes(crlf);
                VarApplication.postDebugMessage("Headers are written");
                // Copies the file in chunks of up to 1024 bytes sized by available(). When
                // available() reaches 0, read is asked for 0 bytes and returns 0, which ends the
                // loop. A 2500-byte file goes out as 1024, 1024 and 452 bytes.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0)
                {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                outputStream.writeBytes(crlf);
                // The closing delimiter adds "--" after the boundary to end the form.
                outputStream.writeBytes(twoHyphens + boundary1 + twoHyphens + crlf);
                fileInputStream.close();
                outputStream.flush();
                int responseCode = conn.getResponseCode();
                VarApplication.postDebugMessage("File Sent, Response: " + responseCode);
                // HttpURLConnection throws IOException here for error statuses, so a failed upload
                // skips the chat message below.
                InputStream is = conn.getInputStream();
                int ch;
                StringBuffer resp = new StringBuffer();
                // The reply is read one byte at a time into chars and only logged.
                while( ( ch = is.read() ) != -1 ){
                    resp.append( (char)ch );
                }
                VarApplication.postDebugMessage(resp.toString());
                outputStream.close();

                // Only after a completed upload is the chat told about the file. The payload URL
                // is host:port/images/ + uploadFolder + uploadFileName, the group is the one the
                // recording started in, and the duration comes from recordSeconds.
                JSONObject messageJson = new JSONObject();
                String rnd2 = "" + (new Random()).nextInt(1000000);

                try {
                    messageJson
                            .put("datetime", String.valueOf((new Date()).getTime()))
                            .put("client_id", VarApplication.settings.getString("client_id", "0"))
                            .put("name", VarApplication.settings.getString("nickname", "0"))
                            .put("group_id", uploadGroupId)
                            .put("message", "Аудио " + Formats.formatDuration(recordSeconds))
                            .put("payload", "https://" + VarApplication.settings.getString("host", "") +
                                    ":" +
                                    VarApplication.settings.getString("port", "") +
                                    "/images/" +
                                    uploadFolder +
                                    uploadFileName)
                            .put("rnd", rnd2)
                            .put("payload_type", "audio");

                    NotificationService.emitChatSend(messageJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            catch (MalformedURLException ex)
            {
                VarApplication.postDebugMessage("URL error: " + ex.getMessage());
            }
            catch (IOException ioe)
            {
                VarApplication.postDebugMessage("IO error: " + ioe.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The counter is stopped and recordSeconds reset whether or not the upload succeeded.
            try {
                if(sharedTimer != null) {
                    sharedTimer.cancel();
                }
                sharedTimer = null;
                recordSeconds = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        else
        {
            VarApplication.postDebugMessage("upload_photo error fileInputStream");
            return;
        }
    }
}
