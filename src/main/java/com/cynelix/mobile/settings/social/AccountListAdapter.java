/*
 * An ArrayAdapter that draws one row per AccountItem, showing the account's name, avatar, presence
 * icon, provider icon, connection state and an error or presence line. getView inflates
 * sh_account_item only when no recycled view is passed in and caches the row's widgets in an
 * AccountRowHolder kept in the view tag. The avatar, presence icon and presence text each get a
 * click listener once, at inflation. On every bind the current AccountItem is written into those
 * three views' tags, and the listeners read it back when clicked. accountManager is shared with
 * those listeners so a chosen presence can be sent to the SocialHubApi.
 */
package com.cynelix.mobile.settings.social;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.service.socialhub.SocialHubApi;
import com.cynelix.mobile.service.xmpp.AccountType;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

final class AccountListAdapter extends ArrayAdapter<AccountItem> {
	private LayoutInflater inflater;
	private int itemLayoutId;
	
	/**
	 * Package-private so listeners can reach it through their adapter; PresenceSelectedListener
	 * calls setPresence on it.
	 */
	SocialHubApi accountManager;

	public AccountListAdapter(Context context, SocialHubApi manager) {
		// Resource id 0 is passed because getView inflates rows itself and never relies on
		// ArrayAdapter's own view creation.
		super(context, 0);

		accountManager = manager;

		itemLayoutId = R.layout.sh_account_item;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	
	
	/**
	 * Inflates view(if required) and sets up widgets.
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		AccountItem item = getItem(position);
		AccountRowHolder rowHolder;
	
		if (convertView == null) {// if it's not recycled, initialize some attributes
			convertView = inflater.inflate(itemLayoutId, null);

			rowHolder = new AccountRowHolder();
					
			// avatar
			ImageView avatarPic = (ImageView) convertView.findViewById(R.id.sh_account_avatar);
			// Listeners are attached once per inflated row, not per bind; each one reads the
			// AccountItem from the clicked view's tag, so a recycled row still acts on the account
			// it currently shows.
			avatarPic.setOnClickListener(new AvatarClickListener(this));
			
			// provider icon
			ImageView providerIcon = (ImageView) convertView.findViewById(R.id.sh_account_provider);
			
			// presence
			ImageView status = (ImageView) convertView.findViewById(R.id.sh_account_status);
			status.setOnClickListener(new StatusClickListener(this));
			
			// subtitle
			TextView subtitle = (TextView) convertView.findViewById(R.id.sh_connection_state);
			
			// presence text
			TextView presenceText = (TextView) convertView.findViewById(R.id.sh_account_presence_text);
			presenceText.setOnClickListener(new OpenPresenceTextClickListener(this));
			
	        // name
			TextView nameTextView = (TextView) convertView.findViewById(R.id.sh_account_name);
						
			rowHolder.setAvatarView(avatarPic);
			rowHolder.setProviderIcon(providerIcon);			
			rowHolder.setPresenceIcon(status);
			rowHolder.setSubtitleView(subtitle);
			rowHolder.setPresenceText(presenceText);
			rowHolder.setNameView(nameTextView);
			
			convertView.setTag(rowHolder);
		} else
			rowHolder = (AccountRowHolder) convertView.getTag();
		
        // Re-tagging on every bind is required; without it a recycled row would still carry the
        // previous position's item and a click would act on the wrong account.
        rowHolder.avatarView.setTag(item);
        rowHolder.presenceIcon.setTag(item);
        rowHolder.presenceText.setTag(item);
		
        XmppAccount account = item.getAccount();

				
		// name is set to login if null
		rowHolder.nameView.setText((account.getName() != null) ? account.getName() : account.getLogin());

		// presence message
		rowHolder.presenceText.setText(account.getPresenceText());

		// avatar
		byte[] imageData = account.getAvatar();
		// BitmapFactory.decodeByteArray returns null for data it cannot decode, and
		// setImageBitmap(null) leaves the avatar empty rather than falling back to the
		// placeholder.
		if (imageData != null) {
			Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			rowHolder.avatarView.setImageBitmap(image);
		} else
			rowHolder.avatarView.setImageResource(R.drawable.calling_unknown_image);

		// presence icon
		rowHolder.presenceIcon.setImageResource(XmppPresence.getPresenceIcon(account.getPresence()));
		
		// provider icon
		rowHolder.providerIcon.setBackgroundResource(getAccountTypeIcon(account.getAccountType()));
		
		// subtitle / connection error
	    ConnectionState state = item.getState();
	    rowHolder.subtitleView.setText(getContext().getResources().getString(getConnectionStateString(state)));
	    
	    // This relies on the declaration order of ConnectionState: any state whose ordinal is at
	    // or before CONNECTING replaces the presence icon set above with the away icon.
	    if (state.ordinal() <= ConnectionState.CONNECTING.ordinal())		// set Away presence for ongoing connections	    	
	    	rowHolder.presenceIcon.setImageResource(R.drawable.ic_list_contact_away);

	    com.jalvatra.util.Logger.debug(String.format("account [%s] -> error: %s", item.getAccount(), item.getInfo()));
	    
	    // get error or presence text
		rowHolder.presenceText.setText(getErrorText(item));

		return convertView;
	}
    
    /**
     * Maps each account type to its provider drawable; any type without a case yields 0.
     */
    private int getAccountTypeIcon(AccountType accountType) {
    	switch(accountType) {
    	case FACEBOOK:
    		return R.drawable.facebook_icon;
    	case GOOGLE:
    		return R.drawable.google_icon;
    	case CUSTOM:
    		return R.drawable.ic_message_type_xmpp;
    	default:
    		return 0;
    	}
    }
    
    /**
     * Any state without its own case, including ones added to the enum later, falls back to the
     * disconnected string.
     */
    private int getConnectionStateString(ConnectionState state) {
    	switch(state) {
    	case CONNECTED:
    		return R.string.xmpp_connected;
    	case CONNECTING:
    		return R.string.xmpp_connecting;
    	case DISCONNECTED:
    		return R.string.xmpp_disconnected;
    	case CONNECTION_ERROR:
    		return R.string.xmpp_connection_error;
    	default:
    		return R.string.xmpp_disconnected;
    	}
    }
    
    /**
     * Select connection error message or presence text if there is no error 
     * @param item	the AccountItem to be processed
     * @return		error text or presence text
     */
    private String getErrorText(AccountItem item) {
	    Resources r = getContext().getResources();
    	// Stays 0 only when there is no error, and in that case it is never used.
    	int errorStringId = 0;
    	
	    XmppError ex = item.getInfo();
	    
	    // select the error to display
	    if (ex != null) {
		    // An error whose code is 4 selects the invalid-credentials string; any other code
		    // selects the generic connection-error string.
		    switch(ex.getCode()) {
		    case 4:
		    	errorStringId = R.string.xmpp_error_invalid_credentials;
		    	break;
		    default:
		    	errorStringId = R.string.xmpp_connection_error;
		    }
	    }
	    
	    // With no error the presence text is used, and a null presence text becomes an empty
	    // string rather than null.
	    return (ex != null) ? r.getString(errorStringId) : ((item.getAccount().getPresenceText() != null) ? item.getAccount().getPresenceText() : "");
    }
    
    /**
     * Presence values matching the presence choices offered for the given account type.
     * @param r				resources to read the arrays from
     * @param accountType	type of the account
     * @return				presence values
     */
    static String[] getPresenceValues(Resources r, AccountType accountType) {
    	// The FACEBOOK and other-type split matches the one the avatar and status click listeners
    	// use when they pick the label arrays for the presence dialog.
    	switch(accountType) {
    	case FACEBOOK:
    		return r.getStringArray(R.array.xmpp_presence_values_fb);
    	case GOOGLE:
    		return r.getStringArray(R.array.xmpp_presence_values);
    	default:
    		return r.getStringArray(R.array.xmpp_presence_values);
    	}
    }
}
