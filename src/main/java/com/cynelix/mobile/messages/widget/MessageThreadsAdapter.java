/*
 * Feeds message threads to a list, one row per MessageThread held in a MessageGroups store.
 * updateThreads replaces the threads of one kind and asks the list to redraw. getView then draws
 * each thread's avatar, its name with a message count, bold text when it has unread messages, a
 * shortened last-message body and its date. Avatars are loaded through the contacts store with the
 * callback passed to setAvatarCallback. release drops the store, context, inflater and callback;
 * after that getCount reports 0 and getItem returns null.
 */
package com.cynelix.mobile.messages.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.messages.MessageGroups;
import com.cynelix.mobile.util.BitmapCallback;
import com.jalvatra.contacts.Contact;
import com.jalvatra.messages.MessageThread;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class MessageThreadsAdapter extends BaseAdapter {
	/**
	 * Positions are resolved through MessageGroups.count and get, across all kinds set so far.
	 */
	private MessageGroups threadStore = new MessageGroups();
	private final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * While this is null, no photo lookup happens and every row shows the placeholder icon.
	 */
	private BitmapCallback avatarCallback;
	
	private Context context;
	private LayoutInflater inflater;
	
	public MessageThreadsAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return (threadStore != null)? threadStore.count(): 0;
	}

	@Override
	public final Object getItem(int position) {
		return (threadStore != null)? threadStore.get(position): null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convert, ViewGroup parent) {
		// view holder
		ThreadViewHolder holder;
		// message thread
		MessageThread thread = (MessageThread) getItem(position);
		// any view to convert?
		if (convert == null) {
			// inflate new thread item from xml
			convert = inflater.inflate(R.layout.messages_threads_list_row, null);
			// create view holder
			holder = new ThreadViewHolder();
			// bind view to holder
			holder.avatar = (ImageView) convert.findViewById(R.id.messages_threads_list_row_icon);
			holder.statusIcon = (ImageView) convert.findViewById(R.id.contacts_row_status_icon);
			holder.address = (TextView) convert.findViewById(R.id.messages_threads_list_row_address);
			holder.thumbnail = (TextView) convert.findViewById(R.id.messages_threads_list_row_thumbnail);
			holder.date = (TextView) convert.findViewById(R.id.messages_threads_list_row_date);
			// set view holder as convert tag, for reusing
			convert.setTag(holder);
		} else {
			// gets view holder
			holder = (ThreadViewHolder) convert.getTag();
		}
		
		//sets avatar
		ImageView avatar = holder.avatar;
		final String address;
		// Only kind 0 threads get an avatar. Other kinds get the placeholder, so a recycled row
		// drops the image it had.
		switch(thread.getKind()) {
	        case 0:
	           // With no callback, no contact or a null bitmap, there is no break, so case 0 falls
	           // into default and the placeholder replaces any bitmap left on a recycled row.
	           if (avatarCallback!= null) {
			       //get contact and resolve avatar
			      Contact contact;
			       // A Contact stored as the thread tag is used directly; otherwise the contact is
			       // looked up by the thread address as a JID.
			       Object tag = thread.getTag();
			       if (tag instanceof Contact)
			            contact =  (Contact)tag;
			       else  
			           contact = VippieApplication.getContactsStore().getContactByJid(thread.getAddress(),true);
			       if (contact != null)
			       {
				       Bitmap bmp = VippieApplication.getContactsStore().loadPhoto(contact,avatarCallback);
				       if (bmp != null)
				       {
				           avatar.setImageBitmap(bmp);	
				           break;
				       }
			       }
			   }	
	        default:
	           avatar.setImageResource(R.drawable.ic_list_contact);
	           break;				 		        
		}		
 
		// sets list entry status icon
		holder.statusIcon.setVisibility(View.GONE);
		// sets list entry address		
		switch(thread.getKind()) {
		case 0:
			Object tag = thread.getTag();
			// Only kind 0 with a Contact tag gets a resolved display name; every other case shows
			// the raw address, and the status icon is always hidden.
			address = (tag instanceof Contact)? VippieApplication.resolveDisplayName((Contact)tag, thread.getAddress()): thread.getAddress();
			break;
		case 1:
			address = thread.getAddress();
			break;
		default:
			address = thread.getAddress();
		}
		// The message count follows in parentheses, so address A with 3 messages reads "A (3)".
		holder.address.setText(address + " (" + thread.getMessageCount() + ")");
		
		// sets unread messages using style
		Typeface tf = holder.address.getTypeface();
		// Both branches set the style, so a recycled row does not stay bold after showing an
		// unread thread.
		if (thread.hasUnread()) {
		   holder.address.setTypeface(tf, Typeface.BOLD);
		}
		else {
		   holder.address.setTypeface(tf, Typeface.NORMAL);
		}
		
		// sets list entry thumbnail
		String thumbnail = thread.getLastMessage().getBody();
		// getLastMessage is used without a null check, so each thread must have one. Bodies over
		// 32 characters keep the first 32 plus "...", so a 40-character body shows as 35; null and
		// shorter bodies pass unchanged.
		if ( (thumbnail != null) && (thumbnail.length() > 32) ) {
		   thumbnail = thumbnail.substring(0, 32) + "...";
		}
		holder.thumbnail.setText(thumbnail);
		// sets list entry date		
		Date date = thread.getLastMessage().getDate();
		Date now = Calendar.getInstance().getTime();
	    // A message from today shows only HH:mm and any other day only MM-dd, unlike the message
	    // list, which shows both.
	    String printDate = (date.getYear() == now.getYear() && date.getMonth() == now.getMonth() && date.getDate() == now.getDate())? 
	                       timeFormat.format(date): dayFormat.format(date);
		
		holder.date.setText(printDate);

		return convert;
	}

	/**
	 * Hands the group for this kind to MessageGroups.setGroup, then calls notifyDataSetChanged so
	 * the list redraws.
	 */
	public final void updateThreads(int kind, Vector threads) {
		threadStore.setGroup(kind, threads);
		notifyDataSetChanged();
	}
	
	public final int threadCount() {
		return threadStore.count();
	}

	/**
	 * Does not notify the list; MessageThreadsList.refresh can redraw afterwards.
	 */
	public final void clearThreads() {
		threadStore.clear();
	}

	public final void setAvatarCallback(BitmapCallback callback) {
		avatarCallback = callback;
	}
	
	/**
	 * After this, only getCount and getItem handle the null store; the other methods expect
	 * release not to have run.
	 */
	public final void release() {
		threadStore = null;
		context = null;
		inflater = null;
		avatarCallback = null;
	}
}
