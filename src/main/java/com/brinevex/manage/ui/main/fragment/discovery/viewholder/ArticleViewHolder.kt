/*
 * Binds one ArticleInfo to a list row for a MultiType adapter. The view holder looks up the row's
 * views once, and each bind fills them in and sets the click action. Cover loading is posted to
 * the main looper and uses the top activity as Glide's context. A click raises the item's
 * readCount, asks the adapter to rebind that row, and opens the article detail page with the
 * article id.
 */
package com.brinevex.manage.ui.main.fragment.discovery.viewholder

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.network.bean.resp.ArticleInfo
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewDelegate
import com.google.android.material.textview.MaterialTextView

class ArticleViewHolder : ItemViewDelegate<ArticleInfo, ArticleViewHolder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: ArticleInfo) {
        // A new Handler is made on each bind, and the posted Glide call runs on the main thread
        // after this bind returns.
        val handler = Handler(Looper.getMainLooper())
        if (item.icon != null) {
            handler.post {
                Glide.with(ActivityUtils.getTopActivity())
                    .load(item.icon)
                    .into(holder.cover)
            }
        } else {
            // A recycled row drops the cover of the article it showed before.
            handler.post { Glide.with(ActivityUtils.getTopActivity()).clear(holder.cover) }
        }
        holder.title.text = item.title
        // The summary is always cleared rather than taken from the item.
        holder.summary.text = ""
        holder.author.text = item.source
        holder.visits.text = "${item.readNum}"
        holder.itemView.singleClick {
            // A null readCount stays null, because ?.plus skips the addition.
            item.readCount = item.readCount?.plus(1)
            // getPosition gives this holder's current position in the adapter, so the rebind
            // targets the clicked row even if it has moved.
            adapter.notifyItemChanged(getPosition(holder))
            openUrl("", "notice/noticeDetail?hideH5TitleBar=true", extra = "articleId=${item.id}")
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.discovery_article_info_item,
            parent,
            false
        )
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val cover: AppCompatImageView = itemView.findViewById(R.id.discovery_article_cover)
        val title: MaterialTextView = itemView.findViewById(R.id.discovery_article_title)
        val summary: MaterialTextView = itemView.findViewById(R.id.discovery_article_summary)
        val author: MaterialTextView = itemView.findViewById(R.id.discovery_article_author)
        val visits: MaterialTextView = itemView.findViewById(R.id.discovery_article_visits)
    }
}
