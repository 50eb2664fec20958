package com.cynelix.mobile.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobile.R;

/**
 * The Class ActivityTitleHolder.
 */
public final class ActivityTitleHolder
{

	/** The icon. */
	private ImageView iconView;

	/** The title. */
	private TextView titleView;

	/**
	 * Instantiates a new activity title holder.
	 * 
	 * @param view
	 *            the view
	 */
	public ActivityTitleHolder( View view )
	{
		// The view must contain both ids. A missing one leaves its field null, and the setters
		// then throw NullPointerException.
		iconView = (ImageView)view.findViewById( R.id.activity_title_icon );
		titleView = (TextView)view.findViewById( R.id.activity_title );
	}

	/**
	 * Sets the icon resource.
	 * 
	 * @param resource
	 *            the new icon resource
	 */
	public final void setIconResource( int resource )
	{
		iconView.setImageResource( resource );
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public final void setTitle( String title )
	{
		titleView.setText( title );
	}

	/**
	 * Sets the new message title.
	 */
	public final void setNewMessageTitle()
	{
		// A fixed string resource replaces any title set earlier.
		titleView.setText( R.string.menu_new_msg );
	}

	/**
	 * Hide icon.
	 */
	public final void hideIcon()
	{
		// GONE frees the icon's space. No method here makes the icon visible again.
		iconView.setVisibility( View.GONE );
	}
}
