/*
 * Shows a list of ItemDescription listings below one header row. setData rebuilds the contents
 * with a null placeholder at position 0. getView draws that row as the category description plus
 * the filter text, and draws each later row as one listing with rooms, price, street, notice and a
 * thumbnail loaded with Picasso. Every row inflates the same layout and hides one of its two
 * containers, so recycled views serve both kinds.
 */
package com.fensarex.nomaklers;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarex.nomaklerslib.data.api.FiltersSet;
import com.fensarex.nomaklerslib.data.api.ItemDescription;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProposalListAdapter extends ArrayAdapter<ItemDescription> {
    public static final String TAG = "ProposalListAdapter";

    private final LayoutInflater mInflater;
    /**
     * Filter text shown in the header row, set by setData.
     */
    private String filters;
    /**
     * Chooses the header's description string when it equals CATEGORY_RENT or CATEGORY_FOR_SALE.
     */
    private int category;

    public ProposalListAdapter(Context cntx) {
        super(cntx, R.layout.proposal_list_item);
        mInflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces all rows. For a list of 3 items the adapter ends with 4 entries: null at position 0
     * and the items at positions 1 to 3. A null list leaves the adapter empty, with no header row.
     */
    public void setData(List<ItemDescription> data, String filters, int category) {
        Log.d(TAG, "setData");
        // The caller notifies once the rows are in; a notice while the adapter is briefly empty
        // would send the list back to its top each time a page is appended.
        setNotifyOnChange(false);
        clear();

        // set description text
        this.filters = filters;
        this.category = category;

        if (data != null) {
            add(null); // row 0 is the header, so the listings start at position 1
            for (ItemDescription entry : data) {
                add(entry);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root_view;

        // Reuses convertView. Because one layout serves both row kinds, each branch below sets the
        // visibility of both containers, so a recycled header can become a listing row and back.
        if (convertView == null) {
            root_view = mInflater.inflate(R.layout.proposal_list_item, parent, false);
        } else {
            root_view = convertView;
        }

        // first row shows the description of the list
        if (position == 0) {
            root_view.findViewById(R.id.view_data_cntr).setVisibility(View.GONE);
            root_view.findViewById(R.id.view_desc_cntr).setVisibility(View.VISIBLE);

            if (category == FiltersSet.CATEGORY_RENT) {
                ((TextView) root_view.findViewById(R.id.tv_description)).
                        setText(getContext().getString(R.string.str_rents_proposals));
            } else if (category == FiltersSet.CATEGORY_FOR_SALE) {
                ((TextView) root_view.findViewById(R.id.tv_description)).
                        setText(getContext().getString(R.string.str_sales_proposals));
            }

            ((TextView) root_view.findViewById(R.id.tv_rents_filter)).
                    setText(getContext().getString(R.string.str_rents_filter_format, filters));
        }
        // basic data items
        else {
            ImageView preview = (ImageView) root_view.findViewById(R.id.preview_image);
            // make description visibility off
            root_view.findViewById(R.id.view_desc_cntr).setVisibility(View.GONE);
            root_view.findViewById(R.id.view_data_cntr).setVisibility(View.VISIBLE);

            // Positions count the header, so position 1 holds the first item of the list passed to
            // setData.
            ItemDescription item = getItem(position);

            // A getKimnat() of 0 shows label_house. Otherwise the value is formatted into
            // label_n_kim; for example, 2 fills that string with 2.
            if (item.getKimnat() == 0) {
                ((TextView) root_view.findViewById(R.id.tv_bedrooms)).
                        setText(getContext().getString(R.string.label_house));
            } else {
                ((TextView) root_view.findViewById(R.id.tv_bedrooms)).
                        setText(getContext().getString(R.string.label_n_kim, item.getKimnat()));
            }
            // getPriceHrv is shown when it is above 0. Otherwise getPriceUsd is shown, even when
            // that is 0 too.
            if (item.getPriceHrv() > 0) {
                ((TextView) root_view.findViewById(R.id.tv_price)).
                        setText(getContext().getString(R.string.label_price_hrv, item.getPriceHrv()));
            } else {
                ((TextView) root_view.findViewById(R.id.tv_price)).
                        setText(getContext().getString(R.string.label_price_usd, item.getPriceUsd()));
            }
            ((TextView) root_view.findViewById(R.id.tv_street_addr)).
                    setText(item.getStreet());
            ((TextView) root_view.findViewById(R.id.tv_home_desc)).
                    setText(Html.fromHtml(item.getNotice()));
            // hide contact block
            root_view.findViewById(R.id.cnt_phones).setVisibility(View.GONE);

            // clear image
            preview.setImageResource(R.drawable.no_image);
            // load thumbnail with Picasso
            if (item.getImagesCount() > 0 && !TextUtils.isEmpty(item.getThumbnailUrl())) {
                // getThumbnailUrl is a path appended to a fixed host. It is loaded only when the
                // item reports images and the path is not empty.
                Picasso.with(getContext()).
                        load("https://listings.example" + item.getThumbnailUrl()).
                        into(preview);
            } else {
                preview.setImageResource(R.drawable.no_image);
            }
        }
        return root_view;
    }
}
