/*
 * Builds one chat message row per call, picking a layout by the item's "payload_type" and filling
 * in sender, time, status icon, text and avatar. Geoposition rows send their payload as a geo
 * position when tapped, image rows show a picture cached in a per-group folder, and audio rows get
 * play and pause controls. Audio goes through a single MediaPlayer and Timer held by the adapter,
 * so starting one clip ends the one before. ChatTimerTask reads and bumps the shared elapsed
 * counter each second while a clip plays. Cached files live under "appcache/" in the app's files
 * directory, and both image and avatar paths pass isInside before any folder for them is made or
 * any file is read.
 */
package app.adapters;

import app.dcc.ImageLoadTask;
import app.model.JsonModel;
import app.ui.panels.DrawableIds;
import resources.LayoutRes;
import resources.ViewIds;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import ui.base.BaseActivity;
import ui.base.Formats;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

public class ChatAdapter extends ArrayAdapter {

    private final Context context;
    /**
     * The same list handed to ArrayAdapter; getView reads entries from it directly by position.
     */
    private final ArrayList items;

    /**
     * One player for the whole adapter, shared by every audio row. It is null until the first
     * playAudio and is released by stopAudio, by onPlaybackComplete or by the next playAudio.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Fires once a second while a clip plays. It is created anew in each prepared listener and
     * cancelled on stop, on completion or by the next play.
     */
    public Timer Timer;
    /**
     * Seconds shown in the playing row. It is reset to 0 when a clip becomes ready and is
     * incremented by ChatTimerTask on the Timer's thread.
     */
    public  int elapsed = 0 ;

    public ChatAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }
    /**
     * Resolves both paths canonically, so ".." segments and symbolic links are followed, and
     * accepts the target only if it lies below base. The added separator keeps a sibling such as
     * "users2/x" from matching base "users". For example, "users/ava_7.png" under "users" gives
     * true, while a client id of "../../x" resolves outside and gives false. An IOException gives
     * false, and callers then skip the file.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException ex) {
            return false;
        }
    }
    /**
     * Hands the item's raw payload, or "" when it is absent, to BaseActivity.sendGeoPosition with
     * the application context; the clicked view is not used.
     */
    private static void openPayload(final JsonModel item,View v){
        BaseActivity.sendGeoPosition(VarApplication.appContext,item.getStringOrDefault("payload",""));
    }
    /**
     * Assumes playAudio has already run; mMediaPlayer is only assigned there. The player is
     * released, which is allowed in any state, also while it is still preparing or after its source
     * failed. The timer is nulled after cancel so it is not cancelled twice, and the original
     * message goes back in place of the elapsed-seconds text.
     */
    private void stopAudio(final ChatViewHolder holder,final JsonModel item,View v){
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.pauseIcon.setVisibility(View.GONE);
        mMediaPlayer.release();
        if (Timer != null) {
            Timer.cancel();
        }
        Timer = null;
        holder.messageText.setText(item.getString("message"));
    }
    /**
     * Called from the completion listener registered inside the prepared listener, after that
     * listener has created Timer. It puts the row back the way stopAudio does, but releases the
     * player that the listener passes in.
     */
    private  void onPlaybackComplete(final ChatViewHolder holder, final JsonModel item,MediaPlayer mediaPlayer) {
        Timer.cancel();
        mediaPlayer.release();
        holder.messageText.setText(item.getString("message"));
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.pauseIcon.setVisibility(View.GONE);
    }
    /**
     * The "payload" string is used directly as the player's data source. The player of the clip
     * before is released and its timer cancelled, so one clip plays at a time. prepareAsync()
     * readies the source off the calling thread, and playback starts once it is ready. A failure,
     * at once or while preparing, is printed and puts the row back as stopAudio does.
     */
    private void playAudio(final ChatViewHolder holder,final JsonModel item,View v){
        // The pause icon replaces play at once, before the source is prepared, so a tap on pause
        // during preparation already reaches stopAudio.
        holder.playIcon.setVisibility(View.GONE);
        holder.pauseIcon.setVisibility(View.VISIBLE);
        String url = item.getString("payload");
        // Because all rows share this field, releasing it also silences a clip that was started
        // from another row.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (Timer != null) {
            Timer.cancel();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try{
             mMediaPlayer.setDataSource(url);
            VarApplication.log("Play " + url);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call a
            // completion listener.
            mMediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                stopAudio(holder, item, v);
                return true;
            });
            // Runs once prepareAsync finishes. The timer and the completion listener are set up
            // only here, so a clip that never becomes ready has neither.
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                mediaPlayer.start();
                elapsed = 0;
                Timer = new Timer();
                // The first tick runs immediately and then one runs every 1000 ms, so the row
                // shows 1 at once and about 3 two seconds later.
                Timer.scheduleAtFixedRate(new ChatTimerTask(this,holder),0,1000);
                mediaPlayer.setOnCompletionListener(completed -> {
                   this.onPlaybackComplete(holder, item, completed);
                });
            });
            mMediaPlayer.prepareAsync();
        }catch (Exception ex){
            ex.printStackTrace();
            stopAudio(holder, item, v);
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cache root, "<filesDir>/appcache/". Chat images go under "chat/<group_id>/" and avatars
        // under "users/".
        String savePath = ActivityMain.getInstance().getFilesDir().getAbsolutePath() + "/appcache/";
        // Stays null when the entry at position is null, and that null is what getView returns.
        View rowView = null;
        final JsonModel item = (JsonModel)items.get(position);
        if (item != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ChatViewHolder holder ;
            // Chooses the layout by payload_type: order, debug, text, geoposition, image or audio.
            // Any other value, including a missing one, falls back to the text layout.
            if(item.getStringOrDefault("payload_type","").equals("order")){
                holder = new ChatViewHolder();
                rowView = inflater.inflate(LayoutRes.resChatOrder, parent, false);
            }
            else if(item.getStringOrDefault("payload_type","").equals("debug")){
                holder = new ChatViewHolder();
                rowView = inflater.inflate(LayoutRes.resChatDebug, parent, false);
            }
            else if(item.getStringOrDefault("payload_type","").equals("text")){
                holder = new ChatViewHolder();
                rowView = inflater.inflate(LayoutRes.resChatText, parent, false);
            }
            else if(item.getStringOrDefault("payload_type","").equals("geoposition")){
                holder = new ChatViewHolder();
                rowView = inflater.inflate(LayoutRes.resChatGeo, parent, false);
                holder.container = (LinearLayout)rowView.findViewById(ViewIds.idContainer);
                holder.container.setOnClickListener(v -> openPayload(item,v));
            }
            else if(item.getStringOrDefault("payload_type","").equals("image")){
                holder = new ChatViewHolder();
                rowView = inflater.inflate(LayoutRes.resChatImage, parent, false);
                holder.imagePreview = (ImageView)rowView.findViewById(ViewIds.idImagePreview);
                String fn = item.getStringOrDefault("payload", "");
                String temp[] = fn.split("\\.");
                String nf[] = fn.split("/");
                String ex = temp[temp.length-1];
                fn = nf[nf.length-1];
                File fiA = new File(savePath + "chat/" );
                if(!fiA.exists())
                    fiA.mkdirs();
                // Images are grouped by the message's group_id, "0" when it is absent, for example
                // "appcache/chat/12/abc.jpg".
                String groupDir = savePath + "chat/" + item.getStringOrDefault("group_id","0");
                String imagePath = groupDir + "/" + fn;
                // If the group id or the file name would place the file outside "chat/", no group
                // folder is made and the preview stays empty.
                if(isInside(new File(savePath + "chat/"), new File(imagePath))) {
                    fiA = new File(groupDir);
                    if(!fiA.exists())
                        fiA.mkdirs();
                    // When the file is missing, ImageLoadTask gets the preview view and the target
                    // path and fetches the payload URL on the shared thread pool. An existing file
                    // is decoded straight from disk.
                    if(!new File(imagePath).exists()){
                        ImageLoadTask ilt = new ImageLoadTask(holder.imagePreview,true,imagePath);
                        ilt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getStringOrDefault("payload", ""));
                    }
                    else {
                        Drawable csDraw = Drawable.createFromPath(imagePath);
                        holder.imagePreview.setImageDrawable(csDraw);
                    }
                }

            }
            else if(item.getStringOrDefault("payload_type","").equals("audio")){
                holder = new ChatViewHolder();
                rowView = inflater.inflate(LayoutRes.resChatAudio, parent, false);
                holder.playIcon = (ImageView)rowView.findViewById(ViewIds.idPlay);
                holder.pauseIcon = (ImageView)rowView.findViewById(ViewIds.idPause);
                // Only the play icon shows until a clip starts.
                holder.pauseIcon.setVisibility(View.GONE);
                holder.pauseIcon.setOnClickListener(v -> stopAudio(holder, item, v));
                holder.container = (LinearLayout)rowView.findViewById(ViewIds.idContainer);
                holder.container.setOnClickListener(v -> playAudio(holder, item, v));
            }

            else{
                holder = new ChatViewHolder();
                rowView = inflater.inflate(LayoutRes.resChatText, parent, false);
            }
            // These views are looked up in whichever layout was chosen above and used right away,
            // so every chat layout has to provide these ids.
            holder.timeText = (TextView) rowView.findViewById(ViewIds.idTime);
            holder.carText = (TextView) rowView.findViewById(ViewIds.idCar);
            holder.nicknameText = (TextView) rowView.findViewById(ViewIds.idName);
            holder.messageText = (TextView) rowView.findViewById(ViewIds.idMessage);
            holder.avatar = (ImageView) rowView.findViewById(ViewIds.idAvatar);
            holder.statusIcon = (ImageView)rowView.findViewById(ViewIds.idStatus);
            // Reassigned for every type. For geoposition and audio rows it is the same view that
            // already carries the click listener set above.
            holder.container = (LinearLayout)rowView.findViewById(ViewIds.idContainer);
            holder.bubble  = (LinearLayout)rowView.findViewById(ViewIds.idBubble);
            // The icon is cleared first, then sent may set it, then read may overwrite it, so read
            // wins. With sent=1 and read=0 the sent icon shows; with sent=1 and read=1 the read
            // icon shows.
            holder.statusIcon.setImageResource(android.R.color.transparent);
            if(item.getInt("sent",0) == 1)
                holder.statusIcon.setImageResource(DrawableIds.resourceSent);
            if(item.getInt("read",0) == 1)
                holder.statusIcon.setImageResource(DrawableIds.resourceRead);
            // Own messages get a different bubble. The setting's default is -1 while the item's is
            // 0, so a missing setting matches no item without a client id.
            if(item.getInt("client_id",0) == VarApplication.settings.getInt("client_id",-1))
                holder.bubble.setBackgroundResource(DrawableIds.resourceOwnBubble);
            rowView.setTag(holder);
            // Sender details come from VarApplication.notifyList, matched on client_id. When there
            // is no match, the name shows "?".
            JsonModel client = VarApplication.findOrderByField(VarApplication.notifyList, "client_id", item.getStringOrDefault("client_id", "0"), false);
            if(client != null) {
                holder.nicknameText.setText(client.getStringOrDefault("nickname",""));
                // The car label is set only for a non-empty, positive poz; for example, ch "B" and
                // poz "7" give "B-7".
                if(!client.getStringOrDefault("poz","").equals("") && client.getInt("poz",0)>0)
                    holder.carText.setText(client.getStringOrDefault("ch","") + "-" + client.getStringOrDefault("poz",""));
            }
            else{
                holder.nicknameText.setText("?");
            }

            holder.timeText.setText(Formats.formatDateTime(item.getStringOrDefault("datetime","")));
            int szText = VarApplication.settings.getInt("chat_font_size",30);
            // The font setting (default 30) is passed, together with the ranges 0–100 and 14–30,
            // to Formats.mapRange to get the text size.
            holder.messageText.setTextSize(Formats.mapRange(szText, 0, 100, 14, 30));
            holder.messageText.setText(item.getStringOrDefault("message",""));
            // Own messages align to the end. This test compares client_id as strings, with "" as
            // the setting default, unlike the int test for the bubble.
            if(item.getStringOrDefault("client_id","0").equals(VarApplication.settings.getString("client_id","")))
                holder.container.setGravity(Gravity.END);
            // Makes the cache root and the "users/" folder. A failure is only printed, and the
            // avatar step below then finds no cached file.
            try {
                File fiA = new File(savePath);
                if(!fiA.exists())
                    fiA.mkdirs();
                fiA = new File(savePath + "users/");
                if(!fiA.exists())
                    fiA.mkdirs();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // One avatar per client id, for example "users/ava_42.png".
            File fileAvatar = new File(savePath + "users/ava_" + item.getStringOrDefault("client_id", "0") + ".png");
            // Debug rows get no avatar, and a path that resolves outside "users/" is skipped.
            if(!item.getStringOrDefault("payload_type","").equals("debug") && isInside(new File(savePath + "users/"), fileAvatar)) {
                if(!fileAvatar.exists()){
                    ImageLoadTask ilt = new ImageLoadTask(holder.avatar,true,savePath + "users/ava_" + item.getStringOrDefault("client_id", "0") + ".png");
                    // The download URL is built from the host and port settings, with the client
                    // id and the start_random setting as query values.
                    ilt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://" + VarApplication.settings.getString("host", "") + ":" + VarApplication.settings.getString("port", "") +
                            "/images/client.php?id=" + item.getStringOrDefault("client_id", "0") + "&type=s&r=" + VarApplication.settings.getString("start_random", ""));
                }
                else {
                    Drawable csDraw = Drawable.createFromPath(savePath + "users/ava_" + item.getStringOrDefault("client_id", "0") + ".png");
                    holder.avatar.setImageDrawable(csDraw);
                }
            }
        }
        return rowView;
    }
    /**
     * Views of one row, kept as the row's tag. The click listeners and ChatTimerTask also capture
     * it to update the row later, and only ChatAdapter can create one.
     */
    static class ChatViewHolder {
        public LinearLayout container;
        public LinearLayout bubble;
        public ImageView avatar;
        public ImageView statusIcon;
        public ImageView imagePreview;
        public ImageView playIcon,pauseIcon;
        public TextView timeText;
        public TextView messageText;
        public TextView carText;
        public TextView nicknameText;

        private ChatViewHolder() {}
    }
}
