/*
 * Shows chat messages from a cursor as three kinds of row: outgoing messages, incoming messages
 * and time separators. For each position the cursor row is read into a MessageItem to choose the
 * kind. newView inflates the matching layout and keeps its child views in a MessageViewHolder tag,
 * and bindView fills them in. The list recycles rows separately for each kind, which is why
 * getViewTypeCount and getItemViewType have to agree with the three constants. The adapter starts
 * with a null cursor, which CursorAdapter treats as an empty list until a cursor is swapped in.
 */
package com.cynelix.mobile.settings.social;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.service.socialhub.ChatThread;
import com.cynelix.mobile.service.socialhub.MessageItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class MessageAdapter extends CursorAdapter {

    /**
     * The values double as view-type indices, so they must stay within 0 to getViewTypeCount()
     * minus 1.
     */
    private static final int VIEW_OUTGOING = 0;
    private static final int VIEW_INCOMING = 1;
    private static final int VIEW_SEPARATOR = 2;

    private final LayoutInflater inflater;

    /**
     * Used by bindMessageInfo: "MM-dd" turns March 14 into "03-14", and the 24-hour "HH:mm" turns
     * 9:05 in the morning into "09:05".
     */
    private final DateFormat dateFormat;

    private final DateFormat timeFormat;

    /**
     * Both labels are read from string resources once, in the constructor.
     */
    private final String todayLabel;

    private final String meLabel;

    public MessageAdapter(Context context) {
        super(context, null);
        this.dateFormat = new SimpleDateFormat("MM-dd");
        this.timeFormat = new SimpleDateFormat("HH:mm");
        this.inflater = LayoutInflater.from(context);
        this.todayLabel = context.getString(R.string.date_today);
        this.meLabel = context.getString(R.string.messages_me);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type constants, because the list keeps one pool of recycled
        // rows per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // This moves the shared cursor. Inside newView and bindView the cursor already sits on
        // this same position, so calling it from there leaves it where it was.
        Cursor cursor = this.getCursor();
        cursor.moveToPosition(position);
        MessageItem messageItem = MessageItem.fromCursor(cursor);
        // A row with a time separator is a separator whatever its status. Otherwise status 0 means
        // incoming and any other value means outgoing, so status 2 gives VIEW_OUTGOING.
        if (messageItem.getTimeSeparator() != null)
            return VIEW_SEPARATOR;
        return messageItem.getStatus() == 0 ? VIEW_INCOMING : VIEW_OUTGOING;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = null;
        // The type comes from the cursor's current position, so the inflated layout matches the
        // kind the list expects for this row.
        int type = getItemViewType(cursor.getPosition());
        switch (type) {
            case VIEW_INCOMING:
                // Inflated with no parent; the list attaches the returned view itself.
                view = this.inflater.inflate(R.layout.sh_incomming_message, null, false);
                setupHolder(view, new MessageViewHolder());
                break;
            case VIEW_OUTGOING:
                view = this.inflater.inflate(R.layout.sh_outgoing_message, null, false);
                setupHolder(view, new MessageViewHolder());
                break;
            case VIEW_SEPARATOR:
                view = inflater.inflate(R.layout.sh_timestamp, null, false);
                // Separator rows get an empty holder; bindView uses the root view itself as the
                // TextView.
                view.setTag(new MessageViewHolder());
                break;
        }
        return view;
    }

    /**
     * Looks up the four child views once, so that bindView does not search the layout on every
     * bind. Both message layouts must contain all four ids, or the holder keeps a null that
     * bindView then dereferences.
     */
    private static void setupHolder(View view, MessageViewHolder holder) {
        ImageView avatar = (ImageView) view.findViewById(R.id.sh_contact_avatar);
        TextView address = (TextView) view.findViewById(R.id.sh_message_address);
        TextView text = (TextView) view.findViewById(R.id.sh_message_text);
        TextView date = (TextView) view.findViewById(R.id.sh_message_date);

        holder.setAvatar(avatar);
        holder.setAddress(address);
        holder.setText(text);
        holder.setDate(date);

        view.setTag(holder);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A recycled view comes from the pool of its own type, so its tag is the holder that
        // newView made for that layout.
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        MessageItem messageItem = MessageItem.fromCursor(cursor);

        int type = getItemViewType(cursor.getPosition());
        switch (type) {
            case VIEW_SEPARATOR:
                // The separator layout's root has to be a TextView, because the cast on the next
                // line depends on it.
                String timeSeparator = messageItem.getTimeSeparator();
                ((TextView) view).setText(timeSeparator);
                break;
            case VIEW_INCOMING:
                bindMessageInfo(holder, messageItem);
                // Incoming rows decode the thread's stored avatar bytes into a bitmap, and fall
                // back to R.drawable.calling_unknown_image when no bytes are stored.
                byte[] data = messageItem.getThread().getAvatar();
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    holder.avatar.setImageBitmap(bitmap);
                } else {
                    holder.avatar.setImageResource(R.drawable.calling_unknown_image);
                }
                ChatThread thread = messageItem.getThread();
                String title = thread.getTitle();
                // A thread without a title is labelled with its JID.
                if (title == null)
                    title = thread.getJid();
                holder.address.setText(title);
                break;
            case VIEW_OUTGOING:
                bindMessageInfo(holder, messageItem);
                // Outgoing rows always use the same image and the "me" label, whatever the thread.
                holder.avatar.setImageResource(R.drawable.calling_unknown_image);
                holder.address.setText(meLabel);
                break;
        }
    }

    private void bindMessageInfo(MessageViewHolder holder, MessageItem messageItem) {
        holder.text.setText(messageItem.getMessage().getBody());
        Date messageDate = messageItem.getMessage().getDate();
        // The current time is read on every bind, so a row bound just before midnight keeps the
        // today label until it is bound again.
        Date date = Calendar.getInstance().getTime();
        String str;
        // Compares calendar day, month and year in the device time zone. A message from today at
        // 09:05 shows the today label plus "09:05"; one from another day shows its month and day
        // before the time, e.g. "03-14 09:05".
        if (messageDate.getYear() == date.getYear() && messageDate.getMonth() == date.getMonth() && messageDate.getDate() == date.getDate())
            str = todayLabel + " " + timeFormat.format(messageDate);
        else
            str = dateFormat.format(messageDate) + " " + timeFormat.format(messageDate);
        holder.date.setText(str);
    }

}
