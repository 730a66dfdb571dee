// Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner.holder): makes a Holder for each page.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator<H extends Holder<?>> {
    H createHolder(View itemView);

    int getLayoutId();
}
