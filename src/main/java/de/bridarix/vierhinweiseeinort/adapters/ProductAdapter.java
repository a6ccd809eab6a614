/*
 * List adapter for the coin products of the market dialog. It inflates the row layout given to the
 * constructor and fills the row's title and price text views from the SkuDetailsLight at each
 * position.
 */
package de.bridarix.vierhinweiseeinort.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.vending.billing.SkuDetailsLight;

import de.bridarix.vierhinweiseeinort.R;

import java.util.List;

/**
 * Shows each coin product of the market dialog with its title and price.
 */
public class ProductAdapter extends ArrayAdapter<SkuDetailsLight> {
	private final int resource;

	public ProductAdapter(Context context, int resource, List<SkuDetailsLight> products) {
		super(context, resource, products);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as it is, and both texts are overwritten below, so nothing from
		// its old product stays.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		SkuDetailsLight product = getItem(position);
		((TextView) row.findViewById(R.id.productTitle)).setText(product.getTitle());
		((TextView) row.findViewById(R.id.productPrice)).setText(product.getPrice());
		return row;
	}
}
