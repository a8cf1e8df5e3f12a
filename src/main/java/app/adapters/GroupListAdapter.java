/*
 * Builds chat group rows showing the name, the unread count, the fixed icon, the last message with
 * its sender's nickname, and an avatar cached under "appcache/users/". The last message is looked
 * up in VarApplication.groupMessages by the group's id, and its sender in
 * VarApplication.notifyList, so both lists must be filled for the preview to appear. Each call
 * inflates a new row. The avatar is read from disk when the file exists and fetched by
 * ImageLoadTask otherwise.
 */
package app.adapters;

import app.dcc.ImageLoadTask;
import app.model.JsonModel;
import resources.LayoutRes;
import resources.ViewIds;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import ui.base.Formats;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

public class GroupListAdapter extends ArrayAdapter {

    private final Context context;
    private final ArrayList items;


    public GroupListAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    /**
     * Same containment test as in ChatAdapter. The canonical target must start with the canonical
     * base plus a separator, and an IOException gives false.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException ex) {
            return false;
        }
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null when the entry at position is null, and that null is returned.
        View rowView = null;
        final JsonModel item = (JsonModel)items.get(position);
        if (item != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LayoutRes.resChatGroup, parent, false);
            GroupViewHolder holder = new GroupViewHolder();
            holder.nameText = (TextView) rowView.findViewById(ViewIds.idName);
            holder.nicknameText = (TextView) rowView.findViewById(ViewIds.idSender);
            holder.unreadText = (TextView) rowView.findViewById(ViewIds.idUnread);
            holder.messageText = (TextView) rowView.findViewById(ViewIds.idMessage);
            holder.avatar = (ImageView) rowView.findViewById(ViewIds.idAvatar);
            holder.fixedIcon = (ImageView) rowView.findViewById(ViewIds.idFixed);
            holder.container = (LinearLayout)rowView.findViewById(ViewIds.idGroupContainer);
            rowView.setTag(holder);
            holder.nameText.setText(item.getStringOrDefault("name","-"));
            // The count text is always set but shown only when read is 0. A missing read flag
            // counts as read (default 1) and hides it; for example, read=0 with unread "3" shows
            // 3.
            holder.unreadText.setText(item.getStringOrDefault("unread","0"));
            if(item.getInt("read",1) == 0)
                holder.unreadText.setVisibility(View.VISIBLE);
            else
                holder.unreadText.setVisibility(View.GONE);
            // The icon shows only for fixed=1; a missing flag hides it.
            if(item.getInt("fixed",0) == 1)
                holder.fixedIcon.setVisibility(View.VISIBLE);
            else
                holder.fixedIcon.setVisibility(View.GONE);
            int szText = VarApplication.settings.getInt("chat_font_size",30);
            holder.messageText.setTextSize(Formats.mapRange(szText, 0, 100, 14, 30));
            // The nickname is cleared first and stays empty when the group has no last message or
            // its sender is not in notifyList.
            holder.nicknameText.setText("");
            //get last msg
            JsonModel lastMsg = VarApplication.findOrderByField(VarApplication.groupMessages, "group_id", item.getStringOrDefault("id", "0"),true);
            // Placeholder text, used when no message for this group is found.
            String msg = "нет сообщений";
            if(lastMsg!=null){
                msg = lastMsg.getStringOrDefault("message","");
                JsonModel sender = VarApplication.findOrderByField(VarApplication.notifyList,"client_id",lastMsg.getStringOrDefault("client_id","0"),false);
                if(sender!=null)
                    holder.nicknameText.setText(sender.getStringOrDefault("nickname","без имени"));
            }
            holder.messageText.setText(msg);
            // Same cache root as ChatAdapter, so both adapters share the avatar files.
            String savePath = ActivityMain.getInstance().getFilesDir().getAbsolutePath() + "/appcache/";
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
            // The avatar is keyed by the group item's client_id, "0" when absent, for example
            // "users/ava_0.png".
            String avatarPath = savePath + "users/ava_" + item.getStringOrDefault("client_id", "0") + ".png";
            // A path that resolves outside "users/" returns the row with no avatar set.
            if(!isInside(new File(savePath + "users/"), new File(avatarPath))) {
                return rowView;
            }
            // When the file is missing, ImageLoadTask gets the avatar view and the target path and
            // fetches the URL built from the host, port and start_random settings.
            if(!new File(avatarPath).exists()){
                ImageLoadTask ilt = new ImageLoadTask(holder.avatar,true,avatarPath);
                ilt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  "https://" + VarApplication.settings.getString("host","") + ":" + VarApplication.settings.getString("port","") +
                        "/images/client.php?id=" + item.getStringOrDefault("client_id","0") + "&type=s&r=" + VarApplication.settings.getString("start_random","") );
            }
            else {
                Drawable csDraw = Drawable.createFromPath(avatarPath);
                holder.avatar.setImageDrawable(csDraw);
            }
        }
        return rowView;
    }
    private static class GroupViewHolder {
        public LinearLayout container;
        public ImageView avatar;
        public ImageView fixedIcon;
        public TextView  messageText;
        public TextView nicknameText;
        public TextView unreadText;
        public TextView nameText;
    }
}
