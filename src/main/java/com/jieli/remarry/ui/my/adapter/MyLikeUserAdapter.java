/*
 * Shows liked users in a RecyclerView, with one row for each entry of the list passed to the
 * constructor. Each row loads the avatar image, shows or hides two badge icons from boolean flags,
 * sets the nickname and joins the advantage strings into one line. Tapping an avatar opens
 * ThirdpartyActivity for that user's uid and sends a view log. The adapter keeps the caller's list
 * reference instead of copying it. After the caller changes that list, it must use RecyclerView's
 * notify methods for the rows to update.
 */
package com.jieli.remarry.ui.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.my.entity.MyLikeUser;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;
import com.jieli.remarry.util.ImageUrlUtil;
import com.jieli.remarry.util.LogReporter;

import java.util.List;

public class MyLikeUserAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MyLikeUser.User> users;
    /**
     * The single view type: every row uses item_my_like_user, so getItemViewType returns this
     * constant for every position.
     */
    private final int type = 0;

    public MyLikeUserAdapter(Context context, List<MyLikeUser.User> users) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so that RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_like_user,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns ViewHolder, so this check passes for every row and
        // guards the cast below.
        if (holder instanceof ViewHolder) {
            bindViewHolder(position, (ViewHolder) holder);
        }
    }

    private void bindViewHolder(int position, ViewHolder holder) {
        // user is final so the click listener can capture it. Each bind installs a new listener
        // for this row's user, which replaces the listener left from the row's earlier use.
        final MyLikeUser.User user = users.get(position);
        String url = ImageUrlUtil.buildImageUrl(user.avatar, 2);
        ImageLoader.getInstance().displayImage(context, url, holder.avatar, R.drawable.img_default_bg);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(context, ThirdpartyActivity.class);
                intent.putExtra("third_party_from", "third_party_from_my_like");
                intent.putExtra("uid", user.uid);
                context.startActivity(intent);
                LogReporter.sendViewLog(context, 5001);
            }
        });
        // Both branches set visibility because holders are recycled. Setting only VISIBLE would
        // leave a badge showing on a later row whose user lacks the flag.
        if (user.isDivorcerVip) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        if (user.isLikeEachOther) {
            holder.likeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.likeIcon.setVisibility(View.GONE);
        }

        holder.nickName.setText(user.nickname);

        // Adds a space after each entry, so ["a","b"] gives "a b " with a trailing space, and an
        // empty list gives empty text. A null list clears the text so that a recycled row does not
        // keep the previous user's advantages.
        if (user.advantageInfos != null) {
            StringBuffer sb = new StringBuffer();
            for (String advantage : user.advantageInfos) {
                sb.append(advantage + " ");
            }
            holder.advantageText.setText(sb);
        } else {
            holder.advantageText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Looks up the five child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nickName;
        public TextView advantageText;
        public ImageView vipIcon;
        public ImageView likeIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
            avatar = (ImageView) itemView.findViewById(R.id.iv_user_avatar);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_each_like);
            advantageText = (TextView) itemView.findViewById(R.id.tv_user_advantageInfo);
        }
    }
}
