/*
 * Feeds a RecyclerView a list whose first item is a header, showing an image with two lines of
 * text. After the header comes one row per entry in rowTexts, each with a title, a subtitle and an
 * icon. getItemViewType marks position 0 as type 0 and every other position as type 1. Creation
 * and binding both branch on that type, and rows read the arrays at position minus one.
 */
package biz.telvanex.easypos;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuAdapter extends RecyclerView.Adapter {
    private String[] rowTexts;
    private String[] rowSubTexts;
    private int[] rowIcons;
    private String headerText;
    private String headerSubText;
    private Bitmap headerImage;

    /**
     * Keeps the passed arrays without copying them, so later edits to them show on the next bind.
     * rowSubTexts and rowIcons must be at least as long as rowTexts: getItemCount counts rowTexts
     * alone, and a shorter array would throw ArrayIndexOutOfBoundsException.
     */
    MenuAdapter(String[] rowTexts,String[] rowSubTexts,int[] rowIcons,String headerText,String headerSubText, Bitmap headerImage) {
        this.rowTexts = rowTexts;
        this.rowSubTexts = rowSubTexts;
        this.rowIcons = rowIcons;
        this.headerText = headerText;
        this.headerSubText = headerSubText;
        this.headerImage = headerImage;
    }

    private boolean isHeaderPosition(int position)
    {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        return isHeaderPosition(position) ? 0 : 1;
    }

    /**
     * Inflates custom_row for type 1 and header for type 0. Any other type would leave viewHolder
     * null, but getItemViewType yields only 0 or 1.
     */
    public RowViewHolder createRowViewHolder(ViewGroup parent, int viewType)
    {
        RowViewHolder viewHolder = null;
        View row;
        if(viewType == 1) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row, parent, false);
            viewHolder = new RowViewHolder(row,viewType);
        }
        else if(viewType == 0) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            viewHolder = new RowViewHolder(row,viewType);
        }
        return viewHolder;
    }

    /**
     * Row positions are shifted by one past the header. With three rowTexts, position 2 binds
     * rowTexts[1], and position 3, the last, binds rowTexts[2].
     */
    public void bindViewHolder(RowViewHolder viewHolder, int position)
    {
        if(viewHolder.viewType == 1) {
            viewHolder.titleView.setText(rowTexts[position - 1]);
            viewHolder.subtitleView.setText(rowSubTexts[position - 1]);
            viewHolder.iconView.setImageResource(rowIcons[position - 1]);
        }
        else {
            viewHolder.headerImageView.setImageBitmap(headerImage);
            viewHolder.headerTextView.setText(headerText);
            viewHolder.headerSubTextView.setText(headerSubText);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createRowViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position)
    {
        bindViewHolder((RowViewHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
        // The extra item is the header, so with an empty rowTexts the list shows only the header.
        return rowTexts.length + 1;
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        TextView headerTextView;
        TextView headerSubTextView;
        ImageView headerImageView;
        int viewType;

        /**
         * Looks up only the views of its own layout and leaves the other three view fields null.
         * viewType is recorded so that bindViewHolder touches only the fields that were filled.
         */
        public RowViewHolder(View viewItem,int viewType) {
            super(viewItem);
            if(viewType == 1) {
                titleView = viewItem.findViewById(R.id.rowText);
                subtitleView = viewItem.findViewById(R.id.rowSubText);
                iconView = viewItem.findViewById(R.id.rowIcon);
                this.viewType = 1;
            }
            else {
                headerTextView = viewItem.findViewById(R.id.txtCustID);
                headerSubTextView = viewItem.findViewById(R.id.description);
                headerImageView = viewItem.findViewById(R.id.circleView);
                this.viewType = 0;
            }
        }
    }
}
