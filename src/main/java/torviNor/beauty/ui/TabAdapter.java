/*
 * Shows beauty options in a RecyclerView where one position is drawn as selected and the others
 * show an icon and a level suffix. Subclasses fill items and set selectedName, selectedPosition,
 * maxValue and levelCounter, and react to taps through onItemSelected. File icons and the number
 * typeface are cached through weak references, so an entry lasts only while something else still
 * holds the object. The Context is taken from the parent in newItemViewHolder and used later in
 * bindHolder, so a holder has to be created before any binding.
 */
package torviNor.beauty.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import torviNor.beauty.model.BeautyItem;

import com.quavatro.meelivevideo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TabAdapter extends RecyclerView.Adapter {
    private Context context;
    protected List<BeautyItem> items = new ArrayList<>();
    protected String selectedName;
    private ItemViewHolder selectedHolder;
    protected int selectedPosition;
    protected int maxValue;
    protected LevelCounter levelCounter;
    /**
     * Per-adapter cache keyed by file path; the static typefaceCache is shared by every adapter
     * and keyed by asset name.
     */
    private HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

    static final HashMap<String, WeakReference<Typeface>> typefaceCache =
            new HashMap<>();

    /**
     * count mirrors the bound item's value. number gets the DIN typeface when that asset loads and
     * keeps its default font otherwise.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView number;
        public TextView name;
        public int count;

        public ItemViewHolder(View itemView, Context context) {
            super(itemView);
            this.count = 0;

            this.icon = (ImageView) itemView.findViewById(R.id.bw_item_icon);
            this.number = (TextView) itemView.findViewById(R.id.bw_item_number);
            this.name = (TextView) itemView.findViewById(R.id.bw_item_name);

            final Typeface typeface = loadTypeface(context, "DINCond-Bold-Num-Regular.ttf");
            if (typeface != null) {
                this.number.setTypeface(typeface);
            }
        }
    }

    /**
     * Given an item's name and defaultValue, returns the level that bindHolder subtracts
     * item.value from to build the label suffix.
     */
    public interface LevelCounter {
        int countFor(String filterName, int defaultLevel);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindHolder((ItemViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return this.newItemViewHolder(viewGroup, i);
    }

    public ItemViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.mv_lib_layout_beauty_window_item, parent, false);
        return new ItemViewHolder(rootView, this.context);
    }

    /**
     * The number shows maxValue minus value, so maxValue 100 and value 30 give "70". The
     * background is cleared first because a recycled holder may still carry the selected
     * background from another position. selectedName and levelCounter must be set before binding,
     * since equals and countFor are called on them.
     */
    public void bindHolder(ItemViewHolder holder, int position) {
        final BeautyItem item = this.getItem(position);
        holder.count = item.value;
        holder.name.setText(item.name);
        holder.icon.setBackgroundResource(0);
        holder.number.setText(String.valueOf(this.maxValue - item.value));
        // At the selected position, a name equal to selectedName gets the check icon and hides the
        // number; any other name shows the level drawable with the number visible. selectedHolder
        // keeps the holder most recently bound here.
        if (position == this.selectedPosition) {
            holder.name.setTextColor(context.getResources().getColor(R.color.inke_color_100));
            if (selectedName.equals(item.name)) {
                holder.icon.setBackgroundResource(R.drawable.mv_lib_beauty_window_beauty_level_selected);
                holder.icon.setImageResource(R.drawable.beauty_window_select_icon);
                holder.number.setVisibility(View.GONE);
            } else {
                holder.icon.setImageResource(R.drawable.mv_lib_beauty_window_beauty_level_selected);
                holder.number.setVisibility(View.VISIBLE);
            }
            selectedHolder = holder;
        } else {
            holder.name.setTextColor(this.context.getResources().getColor(R.color.inke_color_127));
            holder.number.setVisibility(View.GONE);
            // Icon sources are tried in order: a file path in icon, then a positive iconResId,
            // then a default drawable.
            if (!TextUtils.isEmpty(item.icon)) {
                holder.icon.setImageBitmap(this.loadBitmap(item.icon));
            } else if (item.iconResId > 0) {
                holder.icon.setImageResource(item.iconResId);
            } else {
                holder.icon.setImageResource(R.drawable.default_login_head);
            }

            // Unselected items whose name differs from selectedName get "·" and the counter result
            // minus value; countFor returning 65 with value 15 gives "Name·50".
            if (!this.selectedName.equals(item.name)) {
                int val = this.levelCounter.countFor(item.name, item.defaultValue);
                holder.name.setText(item.name + "·" + (val - item.value));
            }
        }

        // The listener captures item and position at bind time; isReselected is true when the
        // tapped item's name equals selectedName.
        holder.itemView.setOnClickListener(view -> TabAdapter.this.onItemClick(item, position, view));
    }

    private void onItemClick(BeautyItem item, int position, View view) {
        this.onItemSelected(item, position, this.selectedName.equals(item.name));
    }

    /**
     * Returns the cached bitmap while it is still reachable and decodes the file again otherwise.
     * A failed decode returns null and is not cached, so the next bind tries again.
     */
    private Bitmap loadBitmap(String path) {
        WeakReference<Bitmap> ref = this.bitmapCache.get(path);
        if (ref != null && ref.get() != null) {
            return ref.get();
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                this.bitmapCache.put(path, new WeakReference<>(bitmap));
            }
            return bitmap;
        }
    }

    public BeautyItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract void onItemSelected(BeautyItem item, int position, boolean isReselected);

    /**
     * Returns null for an empty name, a null context or AssetManager, or when createFromAsset
     * throws; only successful loads are cached.
     */
    private static Typeface loadTypeface(Context context, String resName) {
        if (TextUtils.isEmpty(resName)) {
            return null;
        } else {
            WeakReference<Typeface> ref = typefaceCache.get(resName);
            Typeface typeface = ref == null ? null : ref.get();
            if (typeface != null) {
                return typeface;
            } else if (context == null) {
                return null;
            } else {
                AssetManager assets = context.getAssets();
                if (assets == null) {
                    return null;
                } else {
                    Typeface created;
                    try {
                        created = Typeface.createFromAsset(assets, resName);
                    } catch (Exception e) {
                        created = null;
                    }

                    if (created != null) {
                        typefaceCache.put(resName, new WeakReference<>(created));
                    }

                    return created;
                }
            }
        }
    }
}
