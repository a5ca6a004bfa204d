/*
 * Builds a read-only detail screen for one listing, which arrives as a Parcelable in the fragment
 * arguments under ProposalViewActivity.PARAM_DATA. All of the work happens in onCreateView, which
 * fills the title, price, address and description rows from the item. It then rebuilds the
 * contacts list as a name row plus one clickable row per phone number, and adds one image view per
 * picture, each loaded asynchronously by Picasso. Each phone row stores its displayed number in
 * its view tag, which the shared click listener hands to UiUtils.openDialerWithNumber.
 */
package com.fensarex.nomaklers;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fensarex.nomaklerslib.data.api.ApartmentPicture;
import com.fensarex.nomaklerslib.data.api.Contact;
import com.fensarex.nomaklerslib.data.api.ItemDescription;
import com.fensarex.nomaklerslib.utils.UiUtils;
import com.squareup.picasso.Picasso;

public class ProposalViewFragment extends SherlockFragment {
	public static final String TAG = "ProposalViewFragment";
	LayoutInflater inflater;
	ItemDescription item;

	/**
	 * One listener instance is shared by every phone row; it dials whatever string the row carries
	 * as its tag, so the tag and the shown text must stay the same value.
	 */
	private View.OnClickListener phoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Name rows never get this listener, but the tag check also keeps a row with no tag
			// from reaching the dialer.
			if (v.getTag() != null) {
				UiUtils.openDialerWithNumber(v.getContext(), (String) v.getTag());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.proposal_view_fragment, container, false);
		this.inflater = inflater;
		// The arguments must contain the item under this key; nothing checks for null, so a
		// missing item fails on the first getter call below.
		item = getArguments().getParcelable(ProposalViewActivity.PARAM_DATA);

		// house name and price sections
		if (item.getKimnat() == 0) {
			((TextView) v.findViewById(R.id.tv_bedrooms)).setText(getString(R.string.label_house));
		} else {
			((TextView) v.findViewById(R.id.tv_bedrooms)).setText(getString(R.string.label_n_kim, item.getKimnat()));
		}

		// The hryvnia price wins whenever it is positive; otherwise the dollar price is shown,
		// even if that is zero too.
		if (item.getPriceHrv() > 0) {
			((TextView) v.findViewById(R.id.tv_price)).setText(getString(R.string.label_price_hrv, item.getPriceHrv()));
		} else {
			((TextView) v.findViewById(R.id.tv_price)).setText(getString(R.string.label_price_usd, item.getPriceUsd()));
		}

		// main body section
		((TextView) v.findViewById(R.id.tv_street_addr)).setText(item.getStreet());
		((TextView) v.findViewById(R.id.tv_home_desc)).setText(item.getNotice());
		CharSequence houseDesc = UiUtils.composeHouseDesc(item, getResources());

		// composeHouseDesc can return an empty or null sequence, and the row is then removed from
		// the layout with GONE instead of being left blank.
		if (TextUtils.isEmpty(houseDesc)) {
			v.findViewById(R.id.tv_house_desc).setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.tv_house_desc)).setText(houseDesc.toString());
		}

		// The source and link rows from the shared layout are always hidden on this screen.
		v.findViewById(R.id.tv_original_source).setVisibility(View.GONE);
		v.findViewById(R.id.tv_original_link).setVisibility(View.GONE);

		// phones info section
		LinearLayout phonesContainer = (LinearLayout) v.findViewById(R.id.phones_container);
		// Clearing first drops any children the layout file defines, so only rows built below
		// appear.
		phonesContainer.removeAllViews();
		Contact[] contacts = item.getContacts();

		for (Contact cnt : contacts) {
			// contact name
			if (!TextUtils.isEmpty(cnt.getName())) {
				View nameView = inflater.inflate(R.layout.phone_number_item, null);
				TextView tvName = (TextView) nameView.findViewById(R.id.tv_phone_number);
				tvName.setText(cnt.getName());
				ImageView img = (ImageView) nameView.findViewById(R.id.img_logo);
				img.setImageResource(R.drawable.ic_user);
				phonesContainer.addView(nameView);
			}

			// contact phones
			int[] phones = cnt.getPhones();
			if (phones.length > 0) {
				for (int phn : phones) {
					// Zero and negative entries in the phone array are skipped.
					if (phn < 1)
						continue;

					String formatedNum = Integer.toString(phn);
					// Only 9-digit numbers get a leading zero and formatting, e.g. 123456789
					// becomes "0123456789" before formatPhoneNumber; numbers of any other length
					// are shown as plain digits.
					if (formatedNum.length() == 9) {
						formatedNum = UiUtils.formatPhoneNumber("0" + formatedNum);
					}

					View phoneViewItem = inflater.inflate(R.layout.phone_number_item, null);
					TextView tv = (TextView) phoneViewItem.findViewById(R.id.tv_phone_number);
					tv.setText(formatedNum);
					// The tag holds the formatted text, which is the exact value the click
					// listener sends to the dialer.
					phoneViewItem.setTag(formatedNum);
					phoneViewItem.setOnClickListener(phoneClickListener);

					phonesContainer.addView(phoneViewItem);
				}
			}

		}

		// pictures section
		LinearLayout imgContainer = (LinearLayout) v.findViewById(R.id.images_container);
		imgContainer.removeAllViews();
		// The image count decides the branch rather than the length of the pictures array.
		if (item.getImagesCount() > 0) {
			ApartmentPicture[] pictures = item.getPictures();
			// A 5dp margin converted to pixels for the current density, e.g. 10px on a screen with
			// density 2.0.
			int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getActivity()
					.getResources().getDisplayMetrics()));

			for (ApartmentPicture pic : pictures) {
				ImageView imgView = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(px, px, px, 0);
				imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Each image path is appended to a fixed base address; the placeholder is shown
				// until Picasso finishes loading.
				Picasso.with(getActivity()).load("https://listings.example" + pic.getImg())
						.placeholder(R.drawable.no_image).into(imgView);
				imgContainer.addView(imgView, params);
			}
		} else {
			// INVISIBLE rather than GONE, so the image area and its divider still take up their
			// space.
			imgContainer.setVisibility(View.INVISIBLE);
			View divider = v.findViewById(R.id.divider_imgs);
			divider.setVisibility(View.INVISIBLE);
		}

		return v;

	}
}
