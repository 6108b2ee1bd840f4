/*
 * Holds one comment row's views, looked up once by id in the constructor, and fills them from a
 * Comment in bind. Because RecyclerView reuses holders, bind resets every field it touches,
 * including the avatar placeholder, the author fields when the author is missing, and the delete
 * link's visibility. bindClickListeners is called after bind so each clickable view carries its
 * current position as a tag for CommentAdapter.onClick.
 */
package com.nornedex.comics.ballot.comment.ui.holder;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.comment.CommentManager;
import com.nornedex.comics.ballot.comment.ui.LikedImageView;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.pojo.Comment;
import com.nornedex.comics.utils.DateUtils;
import com.nornedex.comics.widget.click.ViewClickHelper;

public class CommentHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView avatar;
    private TextView userName;
    private TextView content;
    private TextView time;
    private TextView likeCount;
    private LikedImageView likeView;
    private TextView deleteView;
    private Context context;

    /**
     * 创建时传入上下文，及item，绑定View
     */
    public CommentHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.ballot_comment_item_riv_user_icon);
        userName = (TextView) itemView.findViewById(R.id.ballot_comment_item_tv_user_name);
        content = (TextView) itemView.findViewById(R.id.ballot_comment_item_tv_content);
        time = (TextView) itemView.findViewById(R.id.ballot_comment_item_tv_time);
        likeCount = (TextView) itemView.findViewById(R.id.ballot_comment_item_tv_count);
        likeView = (LikedImageView) itemView.findViewById(R.id.ballot_comment_item_liv_fabulous);
        deleteView = (TextView) itemView.findViewById(R.id.ballot_comment_item_tv_delete);
    }

    /**
     * 填充数据
     */
    public void bind(Comment comment) {
        // The placeholder is set on every bind, so a reused row always starts from the default
        // avatar.
        GenericDraweeHierarchy hierarchy = avatar.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.account_default_avatar_bg);
        avatar.setHierarchy(hierarchy);
        // comment.author may be null; recycled rows are cleared in that case.
        if (comment.author != null) {
            ImageLoader.loadUrl(avatar, comment.author.avatar);
            userName.setText(comment.author.nickname);
        } else {
            avatar.setImageURI((Uri) null);
            userName.setText("");
        }
        content.setText(comment.comment);
        // Treats updatedTime as seconds and multiplies by 1000L to get milliseconds; the long
        // literal keeps the product in long, e.g. 1,600,000,000 seconds becomes 1,600,000,000,000
        // ms, which does not fit in an int.
        time.setText(DateUtils.getTimeAgo(comment.updatedTime * 1000L));
        likeCount.setText(comment.likeCount + "");
        likeView.setSelectedNoAnim(comment.liked);
        // The delete link appears only on comments whose author id matches CommentManager's mUid;
        // every other row, including authorless ones, hides it with GONE so it takes no space.
        if (comment.author != null && comment.author.userId == CommentManager.getInstance().mUid) {
            // setFlags replaces all paint flags and so clears anti-aliasing, which is why
            // setAntiAlias must come after it to turn smoothing back on.
            deleteView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            deleteView.getPaint().setAntiAlias(true);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * 给LikedImageView, TextView添加点击事件
     */
    public void bindClickListeners(View.OnClickListener listener, int position) {
        // The tags are boxed Integers that CommentAdapter.onClick casts back to int; they must be
        // refreshed on each bind, or a recycled row would report its old position.
        itemView.setTag(position);
        likeView.setTag(position);
        ViewClickHelper.setOnClickListener(likeView, listener);
        deleteView.setTag(position);
        ViewClickHelper.setOnClickListener(deleteView, listener);
    }
}
