/*
 * Binds one banner entry to an image view for a ConvenientBanner carousel, loading its picture
 * from a stored host prefix and routing taps by the entry's target string. initView looks up the
 * image view once per holder, and updateUI runs on each bind to reload the image and replace the
 * click listener.
 */
package com.cyveto.baonovel.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.cyveto.baonovel.R;
import com.cyveto.baonovel.library.api.bean.ChannelListResponse;
import com.cyveto.baonovel.library.ui.BookDetailsActivity;
import com.cyveto.baonovel.library.ui.ColumnActivity;
import com.cyveto.baonovel.rankclassify.ui.ClassifyActivity;
import com.cyveto.baonovel.rankclassify.ui.RankActivity;
import com.cyveto.baonovel.start.ui.WebViewActivity;
import com.cyveto.baonovel.utils.CommonExtKt;
import com.cyveto.baonovel.utils.GlideUtil;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import com.bigkoo.convenientbanner.holder.Holder;

public class ImageAdapter extends Holder<ChannelListResponse.BannerDTO> {

    private ImageView imageView;

    public ImageAdapter(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        imageView = itemView.findViewById(R.id.ivBanner);
    }

    @Override
    public void updateUI(final ChannelListResponse.BannerDTO data) {
        // The image URL is the "HOST_BASE" preference, a slash, then the entry's img path; for
        // example host "h" and img "a.png" give "h/a.png".
        GlideUtil.INSTANCE.loadImage(SharedPreferencesTool.Companion.getSharedPreferencesString("HOST_BASE") + "/" + data.getImg(), imageView);
        final Context context = imageView.getContext();
        // A new listener replaces the previous one on every bind, so a reused holder routes taps
        // to the entry it shows now.
        imageView.setOnClickListener(v -> {
            // Only the five target strings below act; any other value makes the tap do nothing.
            if (data.getTarget().equals("cat")) {
                CommonExtKt.enterActivity(context, ClassifyActivity.class);
            } else if (data.getTarget().equals("rank")) {
                CommonExtKt.enterActivity(context, RankActivity.class);
            } else if (data.getTarget().equals("tmp")) {
                Intent intent = new Intent(context, ColumnActivity.class);
                // The column screen gets the template id and the entry title as its channel id and
                // name.
                intent.putExtra("CHAN_ID", data.getTmp_id());
                intent.putExtra("CHAN_NAME", data.getTitle());
                context.startActivity(intent);
            } else if (data.getTarget().equals("book")) {
                Intent intent = new Intent(context, BookDetailsActivity.class);
                intent.putExtra("BOOK_ID", data.getBook_id());
                context.startActivity(intent);
            } else if (data.getTarget().equals("url")) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The entry title goes under the AGREEMENT key and its link under AGREEMENT_URL.
                intent.putExtra("AGREEMENT", data.getTitle());
                intent.putExtra("AGREEMENT_URL", data.getUrl());
                context.startActivity(intent);
            }
        });
    }

}
