/*
 * A RecyclerView adapter that lists lyric lines, each shown in the single TextView of
 * item_drcline. The colour and a short prefix depend on the line's singing role. DrcSelectDialog
 * fills items directly and then calls notifyDataSetChanged; the adapter never changes the list
 * itself.
 */
package com.wellara.chorus.ktv.ui.room.drc;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.model.room.KtvDrcResult;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class DrcSelectListAdapter extends RecyclerView.Adapter {

    /**
     * Package-visible so DrcSelectDialog can clear and refill it; whoever changes it must call
     * notifyDataSetChanged afterwards.
     */
    List<KtvDrcResult.DrcLine> items = new ArrayList<>();
    private Context context;

    public DrcSelectListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.item_drcline, parent, false);
        viewHolder = new ViewHolder(contentView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            KtvDrcResult.DrcLine drcLine = items.get(position);
            // 按演唱角色区分颜色和前缀：男/A、女/B、合唱/C
            if (!TextUtils.isEmpty(drcLine.role)) {
                // The match is exact: role "A" or "男" shows blue text with the 男： prefix, "B" or
                // "女" red with 女：, and "C" or "合唱" white with 合：. Any other role, such as "a",
                // shows plain white text with no prefix.
                if ("男".equals(drcLine.role) || "A".equals(drcLine.role)) {
                    viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.select_blue));
                    viewHolder.contentView.setText("男：" + drcLine.text);
                } else if ("女".equals(drcLine.role) || "B".equals(drcLine.role)) {
                    viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.select_red));
                    viewHolder.contentView.setText("女：" + drcLine.text);
                } else if ("合唱".equals(drcLine.role) || "C".equals(drcLine.role)) {
                    viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.contentView.setText("合：" + drcLine.text);
                } else {
                    viewHolder.contentView.setText(drcLine.text);
                    viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.white));
                }
            } else {
                viewHolder.contentView.setText(drcLine.text);
                viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever CollectionUtils reports the list as empty.
        if (!CollectionUtils.isEmpty(items)) {
            return items.size();
        }
        return 0;
    }

    /**
     * Holds the content TextView found once per inflated row, so binding does not look it up
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView contentView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.contentView = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
