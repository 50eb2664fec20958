/*
 * Shows a cursor of chat threads as a list with two row kinds: contacts, and label rows that
 * separate accounts. getItemViewType maps each row to a ChatThread to choose its kind. newView
 * inflates the matching layout and stores its views in a holder tag, and bindView fills them from
 * the row. Separator rows show the account's connection state, looked up through the
 * PresenceStateProvider given to the constructor. The adapter starts with no cursor, so one must
 * be supplied through changeCursor before any rows appear.
 */
package com.cynelix.mobile.settings.social;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.service.socialhub.ChatThread;
import com.cynelix.mobile.service.socialhub.ConversationType;
import com.cynelix.mobile.service.socialhub.PresenceStateProvider;
import com.cynelix.mobile.service.storage.query.ContactCursorMapper;
import com.cynelix.mobile.service.xmpp.AccountType;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

public final class ContactCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private Context context;
	private PresenceStateProvider contactSource;

	public ContactCursorAdapter(Context context,
			PresenceStateProvider contactSource) {
		// No cursor yet; CursorAdapter treats a null cursor as an empty list.
		super(context, null);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contactSource = contactSource;
		this.context = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Type 0 is a contact row and type 1 a separator; any other value throws, which keeps each
		// layout paired with its holder.
		int type = getItemViewType(cursor.getPosition());
		View view = null;

		if (type == 0) {
			view = inflater.inflate(R.layout.sh_hub_contact, null);

			ContactViewHolder holder = new ContactViewHolder();
			holder.setAvatarView((ImageView) (view
					.findViewById(R.id.sh_contact_avatar)));
			holder.setNameView((TextView) (view
					.findViewById(R.id.sh_contact_name)));
			holder.setPresenceText((TextView) (view
					.findViewById(R.id.sh_contact_presence_text)));
			holder.setPresenceIcon((ImageView) view
					.findViewById(R.id.sh_contact_presence_icon));
			holder.setUnreadCount((TextView) view
					.findViewById(R.id.sh_unread_messages));

			view.setTag(holder);
		} else if (type == 1) {
			view = inflater.inflate(R.layout.sh_account_separator, null, false);

			TextView nameText = (TextView) view.findViewById(R.id.main_text);
			TextView presenceText = (TextView) view
					.findViewById(R.id.additional_text);

			AccountSeparatorHolder holder = new AccountSeparatorHolder();
			holder.setMainText(nameText);
			holder.setAdditionalText(presenceText);

			view.setTag(holder);
		} else {
			throw new IllegalStateException("Unsupported type");
		}

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ChatThread thread = ContactCursorMapper.fromCursor(cursor);

		int type = getItemViewType(cursor.getPosition());

		if (type == 0) { // Contacts
			// The tag was set in newView for the same type, so this cast matches.
			ContactViewHolder holder = (ContactViewHolder) (view.getTag());

			String name;

			// A thread with no title is shown by its JID.
			if (thread.getTitle() != null) {
				name = thread.getTitle();
			} else {
				name = thread.getJid();
			}

			holder.getNameView().setText(name);
			holder.getPresenceText().setText(thread.getPresenceText());
			holder.getPresenceIcon().setImageResource(
					XmppPresence.getPresenceIcon(thread.getPresence()));

			// Avatar bytes are decoded on every bind; bytes BitmapFactory cannot decode yield a
			// null bitmap and an empty image.
			if (thread.getAvatar() != null) {
				byte[] avatar = thread.getAvatar();
				holder.getAvatarView().setImageBitmap(
						BitmapFactory.decodeByteArray(avatar, 0, avatar.length));
			} else {
				holder.getAvatarView().setImageResource(
						R.drawable.calling_unknown_image);
			}

			// INVISIBLE rather than GONE keeps the badge's space in the row.
			if (thread.getUnreadCount() > 0) {
				holder.getUnreadCount().setVisibility(View.VISIBLE);
				holder.getUnreadCount().setText(
						String.valueOf(thread.getUnreadCount()));
			} else {
				holder.getUnreadCount().setVisibility(View.INVISIBLE);
			}

		} else if (type == 1) { // Account separator
			AccountSeparatorHolder holder = (AccountSeparatorHolder) (view
					.getTag());

			TextView nameText = holder.getMainText();

			// The predefined account gets an empty heading.
			if (thread.getNickname().equals(AccountType.PREDEFINED.name())) {
				nameText.setText("");
			} else {
				nameText.setText(thread.getNickname());
			}

			TextView presenceText = holder.getAdditionalText();

			// The connection state is looked up by the thread's account id.
			ConnectionState state = contactSource.getPresenceState(thread
					.getAccountId());

			Resources res = this.context.getResources();
			int message;

			// DISCONNECTED and any state not listed both show the disconnected text.
			switch (state) {

			case CONNECTING:
				message = R.string.xmpp_connecting;
				break;
			case CONNECTED:
				message = R.string.xmpp_connected;
				break;
			case DISCONNECTED:
				message = R.string.xmpp_disconnected;
				break;
			case CONNECTION_ERROR:
				message = R.string.xmpp_connection_error;
				break;
			default:
				message = R.string.xmpp_disconnected;
				break;
			}

			presenceText.setText(res.getString(message));
		} else {
			throw new IllegalStateException("Unsupported type");
		}

	}

	@Override
	public int getItemViewType(int position) {
		// Moves the adapter's cursor as a side effect. CursorAdapter has already moved it to this
		// same position before newView and bindView, so those methods still read the right row.
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);

		ChatThread thread = ContactCursorMapper.fromCursor(cursor);

		if (thread.getType() == ConversationType.LABEL) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
