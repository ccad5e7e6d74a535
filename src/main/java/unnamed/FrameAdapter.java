package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A row of square items, one for each asset path, each showing that asset's image; a tap hands
 * the item on to the listener. Subclasses show other kinds of item.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ItemHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, String item);
    }

    protected final Context context;
    private final String[] items;
    private final int rowHeight;
    private OnItemClickListener listener;

    public FrameAdapter(String[] assetPaths, Context context) {
        this(assetPaths, context, 0);
    }

    /** Items are rowHeight pixels square, or as high as the list is set to be when rowHeight is 0. */
    FrameAdapter(String[] items, Context context, int rowHeight) {
        this.items = items;
        this.context = context;
        this.rowHeight = rowHeight;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int side = rowHeight > 0 ? rowHeight : parent.getLayoutParams().height;
        View view = createItemView();
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(side, side);
        params.setMargins(4, 4, 4, 4);
        view.setLayoutParams(params);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final String item = items[position];
        bindItemView(holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onItemClick(view, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    protected View createItemView() {
        return new ImageView(context);
    }

    protected void bindItemView(View view, String item) {
        int side = view.getLayoutParams().width;
        ((ImageView) view).setImageBitmap(BitmapLoader.load(context, new int[]{side, side}, item));
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View view) {
            super(view);
        }
    }
}
