/*
 * Shows network models as NetworkHouseAdapter does and adds a visible rank label to each row.
 */
package jp.co.brivavia.collada.viewer;

import android.content.Context;
import android.view.View;

/**
 * ランキングモード時のListViewのアダプタ
 *
 * */
public class RankingAdapter extends NetworkHouseAdapter {

    public RankingAdapter(Context context, int mode) {
        super(context, mode);
    }

    @Override
    protected void updateViewItem(final AbsHouseListAdapter.ViewHolder holder, int position) {
        super.updateViewItem(holder, position);
        // The rank is the 1-based row position, so the first row shows 1; it follows list order
        // alone.
        holder.tvRank.setText(String.format("%d", (position + 1)));
        holder.tvRank.setVisibility(View.VISIBLE);
    }
}
