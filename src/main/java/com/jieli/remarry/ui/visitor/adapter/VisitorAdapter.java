/*
 * Renders each visitor row from the ZAArray shared with VisitorActivity. A row shows the nickname,
 * the visitor's labels, badges, the visit time shortened by how recent it is, a visit count styled
 * by size, and an avatar that is locked when the viewer is not VIP. The viewer's account is read
 * once when the adapter is built and reused for every row. Avatar taps are forwarded to
 * OnVisitorClickListener together with the bound position and entity.
 */
package com.jieli.remarry.ui.visitor.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.util.ZAArray;
import com.jieli.remarry.ui.visitor.entity.VisitorEntity;
import com.jieli.remarry.util.ImageUrlUtil;

import java.util.Calendar;

public class VisitorAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The same instance the activity mutates, so getItemCount and bindItem always reflect its
     * current contents.
     */
    private ZAArray<VisitorEntity> visitors;
    private int grayColor, orangeColor;
    /**
     * Read once in the constructor; bindItem uses this reference for the lock and gender checks
     * instead of asking AccountManager again.
     */
    private ZAAccount currentAccount;

    public void setOnVisitorClickListener(OnVisitorClickListener listener) {
        this.listener = listener;
    }

    public interface OnVisitorClickListener {
        void onVisitorClick(int position, VisitorEntity visitor);
    }

    private OnVisitorClickListener listener;

    public VisitorAdapter(Context context, ZAArray<VisitorEntity> visitors) {
        this.context = context;
        this.visitors = visitors;
        currentAccount = AccountManager.getInstance().getAccount();
        grayColor = Color.parseColor("#999999");
        orangeColor = Color.parseColor("#ff9066");
    }

    public VisitorViewHolder createVisitorViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row RecyclerView layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitor_layout, parent, false);
        return new VisitorViewHolder(view);
    }

    public void bindItem(VisitorViewHolder holder, final int position) {
        final VisitorEntity visitor = visitors.get(position);
        holder.nickName.setText(visitor.nickname);
        // Each label gets a leading space, so labels A and B become " A B". A null or empty list
        // gives empty text, which clears a recycled row.
        StringBuilder stringBuilder = new StringBuilder();
        if (visitor.advantageInfos != null && visitor.advantageInfos.size() > 0) {
            for (String label : visitor.advantageInfos) {
                stringBuilder.append(" ").append(label);
            }
        }
        holder.content.setText(stringBuilder);
        // Every badge sets its visibility both ways, because holders are reused for other
        // visitors.
        holder.vipIcon.setVisibility(visitor.isDivorcerVip ? View.VISIBLE : View.GONE);
        holder.eachLikeIcon.setVisibility(visitor.isLikeEachOther ? View.VISIBLE : View.GONE);
        holder.redPoint.setVisibility(visitor.hasNew ? View.VISIBLE : View.GONE);
        Calendar viewTime = Calendar.getInstance();
        viewTime.setTimeInMillis(visitor.viewTimestamp);
        // Year, month and day are each compared with a new Calendar for the current time, so
        // "today" means the same calendar day in the device's time zone.
        boolean today = viewTime.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                && viewTime.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                && viewTime.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Today shows HH:mm, so hour 9 minute 5 becomes 09:05. Earlier this year shows MM-dd, with
        // the month index plus one because Calendar months start at zero: index 2, day 7 becomes
        // 03-07. Other years show the year, then -MM-dd.
        String time = today ?
                String.format("%02d", viewTime.get(Calendar.HOUR_OF_DAY)) + ":" +
                        String.format("%02d", viewTime.get(Calendar.MINUTE)) :
                viewTime.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ?
                        String.format("%02d", viewTime.get(Calendar.MONTH) + 1) + "-" +
                                String.format("%02d", viewTime.get(Calendar.DAY_OF_MONTH)) :
                        viewTime.get(Calendar.YEAR) + "-" + String.format("%02d", viewTime.get(Calendar.MONTH) + 1) + "-" +
                                String.format("%02d", viewTime.get(Calendar.DAY_OF_MONTH));
        holder.time.setText(time);
        // A single visit hides the count but keeps its space with INVISIBLE. Counts above 99 show
        // as 99+, and anything else shows the number, each followed by a fixed suffix.
        if (visitor.viewCount > 1) {
            holder.visitCount.setVisibility(View.VISIBLE);
            holder.visitCount.setText((visitor.viewCount > 99 ? "99+" : visitor.viewCount) + "次来访");
            // Five or more visits get the orange dot and orange text; two to four get the blue dot
            // and gray text.
            if (visitor.viewCount >= 5) {
                holder.visitCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visit_count_orange_point_shape, 0, 0, 0);
                holder.visitCount.setTextColor(orangeColor);
            } else {
                holder.visitCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visit_count_blue_point_shape, 0, 0, 0);
                holder.visitCount.setTextColor(grayColor);
            }
        } else {
            holder.visitCount.setVisibility(View.INVISIBLE);
        }
        // Viewers who are not VIP, or not signed in, always see a lock. It is white over a loaded
        // avatar with corner radius 20, and black over the no-avatar placeholder.
        if (currentAccount == null || !currentAccount.isVip) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(visitor.avatar)) {
                holder.lockIcon.setImageResource(R.mipmap.lock_white_icon);
                String url = ImageUrlUtil.buildImageUrl(visitor.avatar, 2);
                ImageLoader.getInstance().display(context, url, holder.avatar, R.drawable.img_default_bg, 20);
            } else {
                holder.lockIcon.setImageResource(R.mipmap.lock_black_icon);
                holder.avatar.setImageResource(R.mipmap.visitor_no_avatar_default);
            }
        } else {
            holder.lockIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(visitor.avatar)) {
                String url = ImageUrlUtil.buildImageUrl(visitor.avatar, 2);
                ImageLoader.getInstance().display(context, url, holder.avatar, R.drawable.img_default_bg);
            } else {
                // This fallback uses the viewer's own gender from currentAccount, not the
                // visitor's: 0 picks the male default icon and any other value picks the female
                // one.
                int avatarRes = currentAccount.gender == 0 ?
                        R.mipmap.icon_def_avatar_man : R.mipmap.icon_def_avatar_woman;
                holder.avatar.setImageResource(avatarRes);
            }
        }
        // Only the avatar gets this listener. It captures the position and entity at bind time,
        // and a rebind replaces it.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (listener != null) {
                    listener.onVisitorClick(position, visitor);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return visitors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a VisitorViewHolder.
        bindItem((VisitorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVisitorViewHolder(parent, viewType);
    }

    /**
     * Looks up each row's views once so that rebinding a recycled row does not search the layout
     * again.
     */
    class VisitorViewHolder extends RecyclerView.ViewHolder {

        TextView nickName;
        ImageView avatar;
        View redPoint;
        ImageView lockIcon;
        TextView content;
        TextView time;
        TextView visitCount;
        View vipIcon;
        View eachLikeIcon;

        public VisitorViewHolder(View view) {
            super(view);
            nickName = (TextView) view.findViewById(R.id.nick_name_tv);
            avatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
            redPoint = view.findViewById(R.id.red_point_iv);
            lockIcon = (ImageView) view.findViewById(R.id.lock_icon_view);
            content = (TextView) view.findViewById(R.id.user_content_tv);
            time = (TextView) view.findViewById(R.id.time_tv);
            visitCount = (TextView) view.findViewById(R.id.visitor_count_tv);
            vipIcon = view.findViewById(R.id.vip_icon_view);
            eachLikeIcon = view.findViewById(R.id.each_like_icon_view);
        }
    }
}
