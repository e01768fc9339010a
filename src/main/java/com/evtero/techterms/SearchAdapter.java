/*
 * Adapts a list of indexed terms to a list view and filters it in one of two ways: by title prefix
 * for search, or by the saved favourite ids for the favourites list. The constructor copies the
 * incoming list as the unfiltered source. The filter builds a new list from that copy, and
 * publishResults swaps it into termList, which getCount, getItem and getItemId read. Rows show
 * only the title, colored by the invert setting captured when the adapter was created.
 */
package com.evtero.techterms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evtero.techterms.core.IndexedTerm;
import com.evtero.techterms.helper.FavoritesHelper;
import com.evtero.techterms.helper.Settings;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends ArrayAdapter<IndexedTerm> implements
		Filterable {

	private List<IndexedTerm> termList;
	private List<IndexedTerm> origTermList;
	private Filter termFilter;
	private Settings settings;

	private boolean isFavoritesMode;

	public SearchAdapter( Context context, int resource,
			Settings settings, List<IndexedTerm> termList,
			boolean isFavoritesMode ) {
		super(context, resource, termList);
		this.termList = termList;
		// The copy keeps every term even after termList has been replaced by a filtered result.
		origTermList = new ArrayList<IndexedTerm>(termList);
		this.settings = settings;

		this.isFavoritesMode = isFavoritesMode;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ViewHolder viewHolder = null;
		View view;

		if ( convertView == null ) {
			viewHolder = new ViewHolder();

			view = LayoutInflater.from(getContext()).inflate(
					android.R.layout.simple_list_item_1, parent, false);
			viewHolder.term = (TextView) view.findViewById(android.R.id.text1);

			// The color is set only when a row is first inflated; recycled rows keep the color
			// they were built with.
			int inversionColor = (settings.isShouldInvertColors() ? R.color
					.search_text_inverted : R.color.search_text);
			int color = getContext().getResources().getColor(inversionColor);

			viewHolder.term.setTextColor(color);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.term.setText(getItem(position).getTitle());
		return view;
	}

	@Override
	public Filter getFilter() {
		if ( termFilter == null )
			termFilter = new IndexedTermFilter();

		return termFilter;
	}

	@Override
	public int getCount() {
		return termList.size();
	}

	@Override
	public IndexedTerm getItem( int position ) {
		return termList.get(position);
	}

	@Override
	public long getItemId( int position ) {
		if(position >= 0 && position < termList.size()){
			// Ids come from the term's hashCode, and positions outside the current list return 0.
			return termList.get(position).hashCode();
		}
		else{
			return 0;
		}
	}

	private class IndexedTermFilter extends Filter {
		@Override
		protected FilterResults performFiltering( CharSequence constraint ) {
			FilterResults results = new FilterResults();
			List<IndexedTerm> filteredList = null;

			// In favourites mode the typed constraint is ignored, and the list is rebuilt from the
			// current favourite ids every time the filter runs.
			if ( isFavoritesMode ) {
				FavoritesHelper favHelper = FavoritesHelper.getInstance(getContext());
				List<Integer> favList = favHelper.getFavoritesIds();
				filteredList = new ArrayList<IndexedTerm>();

				for ( IndexedTerm term : origTermList ) {
					if ( favList.contains(term.getId()) ) filteredList.add(term);
				}
			} else {
				// We implement here the filter logic
				if ( constraint == null || constraint.length() == 0 ) {
					// No filter implemented we return all the list
					filteredList = origTermList;

				} else {
					// We perform filtering operation
					filteredList = new ArrayList<IndexedTerm>();

					// Matching is a lower-cased prefix test on the trimmed constraint, so "  Ram"
					// matches the title "RAM disk" but "disk" does not.
					String trim = constraint.toString().toLowerCase().trim();
					for ( IndexedTerm term : origTermList ) {
						if ( term.getTitle().toLowerCase().startsWith(trim) )
							filteredList.add(term);
					}
				}
			}

			results.values = filteredList;
			results.count = filteredList.size();
			return results;
		}

		@Override
		protected void publishResults( CharSequence constraint, FilterResults results ) {
			// Now we have to inform the adapter about the new list filtered
			termList = (List<IndexedTerm>) results.values;
			notifyDataSetChanged();
		}

	}

	private static class ViewHolder {
		TextView term;
	}
}
