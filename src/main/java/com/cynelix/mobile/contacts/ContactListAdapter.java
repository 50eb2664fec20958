package com.cynelix.mobile.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynelix.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ContactListAdapter.
 */
public final class ContactListAdapter extends BaseAdapter implements View.OnClickListener
{

	/** The view types. */
	private final List viewTypes = new ArrayList( 10 );

	/** The inflater. */
	private LayoutInflater inflater;

	/** The all items. */
	private ContactItem[] allItems;

	/** The filtered items. */
	private ContactItem[] filteredItems;

	/** The context. */
	private Context context;

	/** The max items. */
	private int maxItems = Integer.MAX_VALUE;

	/** The filtered count. */
	private int filteredCount;

	/** The filter text. */
	private String filterText;

	/** The item of the action icon clicked last. */
	private ContactItem currentItem;

	/** The action icon listener. */
	private View.OnClickListener actionListener;

	/**
	 * Instantiates a new contact list adapter.
	 * 
	 * @param context
	 *            the context
	 */
	public ContactListAdapter( Context context )
	{
		this.context = context;
		this.inflater = LayoutInflater.from( context );
	}

	/**
	 * Register view type.
	 * 
	 * @param type
	 *            the type
	 */
	public final void registerViewType( Class type )
	{
		if( !viewTypes.contains( type ) )
		{
			viewTypes.add( type );
		}
	}

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	@Override
	public final int getCount()
	{
		// filteredCount -1 means no filter, so every item is shown. 0 means a filter matched
		// nothing.
		return filteredCount >= 0 ? filteredCount : allItems != null ? allItems.length : 0;
	}

	/**
	 * Gets the item.
	 * 
	 * @param position
	 *            the position
	 * 
	 * @return the item
	 */
	@Override
	public final Object getItem( int position )
	{
		return getItemAt( position );
	}

	/**
	 * Gets the item at.
	 * 
	 * @param position
	 *            the position
	 * 
	 * @return the item at
	 */
	private ContactItem getItemAt( int position )
	{
		// Uses the same -1 convention as getCount. With no items set, the result is null.
		return filteredCount >= 0 ? filteredItems[position] : allItems != null ? allItems[position] : null;
	}

	/**
	 * Gets the view type count.
	 * 
	 * @return the view type count
	 */
	@Override
	public final int getViewTypeCount()
	{
		return viewTypes.size();
	}

	/**
	 * Gets the item view type.
	 * 
	 * @param position
	 *            the position
	 * 
	 * @return the item view type
	 */
	@Override
	public final int getItemViewType( int position )
	{
		final ContactItem item = getItemAt( position );
		// The view type is the index of the item's class in registration order. Every item class
		// must be registered before items are shown.
		final int type = viewTypes.indexOf( item.getClass() );

		if( type < 0 )
		{
			throw new IllegalStateException( String.format( "Type not registered! %s", item.getClass() ) );
		}

		return type;
	}

	/**
	 * Gets the item id.
	 * 
	 * @param position
	 *            the position
	 * 
	 * @return the item id
	 */
	@Override
	public final long getItemId( int position )
	{
		// All items report id 0, so the list has no stable ids.
		return 0;
	}

	/**
	 * Gets the view.
	 * 
	 * @param position
	 *            the position
	 * @param view
	 *            the view
	 * @param parent
	 *            the parent
	 * 
	 * @return the view
	 */
	@Override
	public final View getView( int position, View view, ViewGroup parent )
	{
		final ContactItem item = (ContactItem)getItem( position );
		final View row = item.getView( context, inflater, view, maxItems );
		final View action = row.findViewById( R.id.contact_action );
		if( action != null && actionListener != null )
		{
			action.setTag( item );
			action.setOnClickListener( this );
		}
		return row;
	}

	/**
	 * Sets the max items.
	 * 
	 * @param maxItems
	 *            the new max items
	 */
	public final void setMaxItems( int maxItems )
	{
		this.maxItems = maxItems;
	}

	/**
	 * Sets the items.
	 * 
	 * @param items
	 *            the new items
	 */
	public final void setItems( ContactItem[] items )
	{
		// Sized to the full list so any filter result fits. The array is allocated once per
		// setItems and reused by every filter run.
		filteredItems = new ContactItem[items != null ? items.length : 0];
		filteredCount = -1;
		// The next filter starts again from all items, as none of the old result is kept.
		filterText = null;
		allItems = items;
		notifyDataSetChanged();
	}

	/**
	 * Apply filter. A query that extends the previous one only narrows the
	 * current result.
	 * 
	 * @param query
	 *            the query
	 */
	public final void applyFilter( String query )
	{
		// A null or empty query clears the filter.
		boolean all = query == null || query.length() == 0;

		if( all )
		{
			filteredCount = -1;
			filterText = null;

			// Items are told the cleared query through filteredItems. Slots never filled are null
			// and skipped.
			for( ContactItem item : filteredItems )
			{
				if( item != null )
				{
					item.filter( query );
				}
			}
		}
		else
		{
			ContactItem[] source;
			int sourceCount;

			// Example: "ab" after "a" reuses the "a" result. "b" after "a", or "a" after "ab",
			// starts again from all items.
			if( filterText != null && filterText.length() < query.length() && query.startsWith( filterText ) )
			{
				source = filteredItems;
				sourceCount = filteredCount;
			}
			else if( allItems != null )
			{
				source = allItems;
				sourceCount = allItems.length;
			}
			else
			{
				// With no items set, the filter state stays as it was and no change is notified.
				return;
			}

			filterText = query;
			filteredCount = 0;

			for( int i = 0; i < sourceCount; i++ )
			{
				if( source[i].filter( query ) )
				{
					// When narrowing, source is this same array. The write index never passes the
					// read index, so unread entries are not overwritten.
					filteredItems[filteredCount++] = source[i];
				}
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * The item whose action icon was clicked last.
	 * 
	 * @return the current item
	 */
	public final ContactItem getCurrentItem()
	{
		return currentItem;
	}

	/**
	 * Sets the listener of the rows' action icons (R.id.contact_action).
	 * 
	 * @param listener
	 *            the listener
	 */
	public final void setActionListener( View.OnClickListener listener )
	{
		actionListener = listener;
	}

	/**
	 * Gets the filter text.
	 * 
	 * @return the filter text
	 */
	public final String getFilterText()
	{
		return filterText;
	}

	/**
	 * For each item, until the matcher returns true.
	 * 
	 * @param matcher
	 *            the matcher
	 */
	public final void forEachItem( ContactMatcher matcher )
	{
		// Walks all items regardless of the current filter and stops at the first matcher that
		// returns true.
		if( allItems != null )
		{
			for( ContactItem item : allItems )
			{
				if( matcher.matches( item ) )
				{
					break;
				}
			}
		}
	}

	/**
	 * On click of an action icon: makes its row's item current, then tells the listener.
	 * 
	 * @param v
	 *            the action icon
	 */
	@Override
	public final void onClick( View v )
	{
		currentItem = (ContactItem)v.getTag();
		actionListener.onClick( v );
	}

	/**
	 * Release.
	 */
	public final void release()
	{
		// After release, getView hands null context and inflater to the items.
		context = null;
		inflater = null;
	}
}
