/*
 * Feeds a RecyclerView with product rows, each showing the product name over its Picasso-loaded
 * image, with the name strip tinted from that image's palette. The host passes the list to
 * setItems or replaceItems and a listener to setListener; row taps and long presses come back with
 * the adapter position. Each bind animates the row in, from below or above depending on the
 * direction of scrolling.
 */
package biz.telvanex.easypos;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.picassopalette.PicassoPalette;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter  {

    String lastProductName;

    private ArrayList<ProductItem> items = new ArrayList<ProductItem>();
    private LayoutInflater inflater;

    private Context context;

    /**
     * Position of the previous bind, which bindHolder compares against to pick the animation
     * direction.
     */
    private int lastPosition = 0;

    // Listen for click and long click events
    OnItemEventListener listener;

    public ProductViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.custom_product_row, parent, false);
        return new ProductViewHolder(view);
    }

    public ProductAdapter(Context context) {

        this.inflater = LayoutInflater.from(context);
        this.context=context;
    }

    int selectedCount = 0;

    /**
     * setListener must be called before any row is touched, or onClick and onLongClick fail on a
     * null listener.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView image;
        public LinearLayout nameHolder;
        public TextView nameText;
        public LinearLayout mainHolder;


        public ProductViewHolder(View itemView) {

            super(itemView);
            mainHolder = (LinearLayout) itemView.findViewById(R.id.mainHolder);
            nameText = (TextView) itemView.findViewById(R.id.placeName);
            nameText.setTextSize(11);
            nameHolder = (LinearLayout) itemView.findViewById(R.id.placeNameHolder);

            // The cast needs the name holder's parent in the row layout to be a FrameLayout; 35 is
            // raw pixels, not dp.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nameHolder.getLayoutParams();
            params.height = 35;

            image = (ImageView) itemView.findViewById(R.id.placeImage);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {

            listener.onItemEvent(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {

            listener.onItemEvent(v, getAdapterPosition(), true);
            // Returning false leaves the long press unconsumed, so Android also fires a normal
            // click on release and the listener runs a second time with longClick false.
            return false;
        }
    }


    public void setListener(OnItemEventListener listener) {
        this.listener = listener;
    }

    public void bindHolder(final ProductViewHolder holder, int position) {
        final ProductItem item = items.get(position);

        // Once the image loads, PicassoPalette colours the name strip background and the name text
        // from the MUTED_DARK profile and then from VIBRANT.
        Picasso
                .with(context)
                .load(item.getImageUrl())
                .into(holder.image, PicassoPalette.with(item.getImageUrl(), holder.image)
                        .use(PicassoPalette.Profile.MUTED_DARK)
                        .intoBackground(holder.nameHolder).intoTextColor(holder.nameText)
                        .use(PicassoPalette.Profile.VIBRANT).intoBackground(holder.nameHolder, PicassoPalette.Swatch.RGB).intoTextColor(holder.nameText, PicassoPalette.Swatch.BODY_TEXT_COLOR));

        holder.nameText.setText(item.getName());

        lastProductName = item.getName();

        // Example: after binding 4, binding 5 (scrolling down) animates in from below; binding 3
        // next animates in from above, as does an equal position.
        if (position > lastPosition) {
            RowAnimator.animateRow(holder, true);
        } else {
            RowAnimator.animateRow(holder, false);

        }

        lastPosition = position;
    }

    public void setItems(ArrayList<ProductItem> itemsList) {

        // The caller's list itself is stored, not a copy, so later edits to it show only after
        // another notify call.
        this.items = itemsList;
        notifyDataSetChanged();
    }

    public void replaceItems(ArrayList<ProductItem> itemsList) {
        this.items = itemsList;
        notifyDataSetChanged();
    }


    public ProductItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemEventListener {
        void onItemEvent(View itemView, int position, boolean longClick);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHolder((ProductViewHolder)holder,position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }
}
