/*
 * Binds a list of User entries into chat-list rows. onCreateViewHolder inflates item_msg_user and
 * wraps it in a UserViewHolder, which looks up the row's child views once. onBindViewHolder then
 * fills those views from the User at that position. The constructor stores the caller's list
 * reference as is, so the row count and bound data follow whatever that list holds whenever
 * RecyclerView asks. Tapping an avatar opens ThirdpartyActivity for that row's user and sends a
 * view log.
 */
package com.jieli.remarry.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundImageView;
import com.jieli.remarry.ui.message.entity.User;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;
import com.jieli.remarry.util.ImageUrlUtil;
import com.jieli.remarry.util.LogReporter;

import java.util.Calendar;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<User> users;

    public ChatListAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; RecyclerView calls this to size the list, so a null list
        // throws here.
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns UserViewHolder, so this guard only matters if
        // another holder type is ever created; such rows are left unbound.
        if (!(holder instanceof UserViewHolder)) return;
        UserViewHolder viewHolder = (UserViewHolder) holder;
        final User user = users.get(position);
        // A null or empty avatar falls back to a local icon chosen by the logged-in account's
        // gender, not the contact's. Gender 1 gives the man icon, and any other value gives the
        // woman icon.
        if (TextUtils.isEmpty(user.avatar)) {
            int mRepDrawableId;
            if (AccountManager.getInstance().getAccount().gender == 1) {
                mRepDrawableId = R.mipmap.icon_def_avatar_man;
            } else {
                mRepDrawableId = R.mipmap.icon_def_avatar_woman;
            }
            viewHolder.avatar.setImageResource(mRepDrawableId);
        } else {
            // A non-empty avatar is turned into a URL by ImageUrlUtil and loaded by ImageLoader,
            // with img_default_bg passed as the loader's default image.
            String avatarUrl = ImageUrlUtil.buildImageUrl(user.avatar, 2);
            ImageLoader.getInstance().displayImage(context, avatarUrl,
                    viewHolder.avatar, R.drawable.img_default_bg);
        }
        // Both branches set visibility because holders are recycled. Setting only VISIBLE would
        // leave the icon showing when a reused row is bound to a non-VIP user. The same applies to
        // the mutual-like icon and the unread badge below.
        if (user.isDivorceVip){
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.vipIcon.setVisibility(View.GONE);
        }
        if (user.isLikeEachOther){
            viewHolder.eachLikeIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.eachLikeIcon.setVisibility(View.GONE);
        }
        viewHolder.nickName.setText(user.nickname);
        // sendTime is read as epoch milliseconds in the device's default time zone and compared
        // with the current time. A message sent today at hour 9, minute 5 shows "09:05". An
        // earlier day of this year shows month-day. Any other year shows year-month-day.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(user.sendTime);
        String timeText;
        // Each comparison calls Calendar.getInstance() again for the current time, so all three
        // fields must match for the hour:minute format.
        if (instance.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                && instance.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                && instance.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE)) {
            timeText = String.format("%02d", instance.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", instance.get(Calendar.MINUTE));
        } else {
            if (instance.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                // Calendar.MONTH is zero-based, hence the +1: month index 0 prints as "01".
                timeText = String.format("%02d", instance.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", instance.get(Calendar.DATE));
            } else {
                timeText = instance.get(Calendar.YEAR) + "-" + String.format("%02d", instance.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", instance.get(Calendar.DATE));
            }
        }
        viewHolder.sendTime.setText(timeText);
        viewHolder.lastChatContent.setText(user.lastChatContent);
        if (user.unReadCount > 0) {
            // The badge is capped: 7 unread shows "7", and 100 shows "99+". A count of 0 or less
            // hides it.
            viewHolder.redPoint.setText(user.unReadCount > 99 ? "99+" : "" + user.unReadCount);
            viewHolder.redPoint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.redPoint.setVisibility(View.GONE);
        }
        // 点击头像，查看用户详情
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the analytics agent before the navigation runs.
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(context, ThirdpartyActivity.class);
                // The extras mark the launch source as the message list and pass the tapped user's
                // uid.
                intent.putExtra("third_party_from", "third_party_from_msg");
                intent.putExtra("uid", user.uid);
                context.startActivity(intent);

                // statistics
                LogReporter.sendViewLog(context, 3002);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_user, parent, false);
        RecyclerView.ViewHolder viewHolder = new UserViewHolder(view);
        return viewHolder;
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView lastChatContent;
        public CommonBackgroundImageView avatar;
        public TextView nickName;
        public TextView redPoint;
        public TextView sendTime;
        public TextView sendStatus;
        public ImageView vipIcon;
        public ImageView eachLikeIcon;

        UserViewHolder(View itemView) {
            super(itemView);
            lastChatContent = (TextView) itemView.findViewById(R.id.tv_last_chat_content);
            nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
            redPoint = (TextView) itemView.findViewById(R.id.tv_red_point);
            sendTime = (TextView) itemView.findViewById(R.id.tv_send_time);
            sendStatus = (TextView) itemView.findViewById(R.id.tv_send_status);
            avatar = (CommonBackgroundImageView) itemView.findViewById(R.id.iv_user_avatar);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
            eachLikeIcon = (ImageView) itemView.findViewById(R.id.iv_each_like);
        }
    }

}
