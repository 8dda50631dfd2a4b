/*
 * Renders one chat-bubble row per message for a single conversation list. Each row shows the
 * sender name in a color derived from the name (hidden when the message is not from a group), the
 * text with links made clickable, and the time. A date header appears above the first message of
 * each day. An unread banner appears above the first of the last numUnread messages. The list is
 * assumed to be in ascending date order, as getAllMessages returns it.
 */
package es.calribex.wappstash;

import android.content.Context;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter{

	private final Context context;
	private final ArrayList<Message> listMessages;
	/**
	 * The number of unread messages at the end of the list; it decides where the unread banner
	 * goes.
	 */
	private int numUnread;
		
	public MessageAdapter(Context context, ArrayList<Message> listMessages, int numUnread) {
		this.context = context;
		this.listMessages = listMessages;
		this.numUnread = numUnread;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String noti_text;
		String noti_name;
		String noti_header_date = null;
		String noti_hour;
		String noti_header_unread;
		
		LinearLayout layout;
		RelativeLayout layoutUnread;
		TextView txtName;
		TextView txtBody;
		TextView txtDate;
		TextView txtHeadUnread;
		TextView txtHeadDate;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		// A new row is inflated on each call, so headers made visible for one position never carry
		// over to another.
		View rowView = inflater.inflate(R.layout.row_msg, parent, false);

		layoutUnread = (RelativeLayout) rowView.findViewById(R.id.msg_header_unread);
		layout = (LinearLayout) rowView.findViewById(R.id.msg_layout);		
			
		// Msg layout views
		txtHeadDate 	=  (TextView) rowView.findViewById(R.id.msg_header_date);
		txtHeadUnread 	=  (TextView) rowView.findViewById(R.id.msg_header_unread_text);
		
		// Contact
		txtName = (TextView) rowView.findViewById(R.id.msg_name);
		txtBody = (TextView) rowView.findViewById(R.id.msg_text);
		txtDate = (TextView) rowView.findViewById(R.id.msg_date);

		Message msg = listMessages.get(position);
		noti_name		= msg.getContact();
		noti_text 		= msg.getText();	
		noti_hour 		= CommonUtils.getMessageHourMinFormatted(msg.getDate(), Locale.getDefault());
		// The color comes only from the name, so the same sender gets the same color in every row.
		txtName.setTextColor(Color.parseColor(CommonUtils.convertToHexColor(noti_name)));
		
		
		// An isGroup value of 0 hides the name; any other value shows it.
		if (msg.getIsGroup() == 0){
			txtName.setVisibility(View.GONE);
		}
		
		// Header
		if(position > 0){
			Message msgPrev = listMessages.get(position-1);
			if (! (CommonUtils.getMessageDateFormatted(msg.getDate(), Locale.getDefault()).equals(CommonUtils.getMessageDateFormatted(msgPrev.getDate(), Locale.getDefault()))) ){
				noti_header_date = CommonUtils.getMessageDateFormatted(msg.getDate(), Locale.getDefault());
				txtHeadDate.setText(noti_header_date);
				txtHeadDate.setVisibility(View.VISIBLE);
			}
		}else{
			noti_header_date = CommonUtils.getMessageDateFormatted(msg.getDate(), Locale.getDefault());
			txtHeadDate.setText(noti_header_date);
			txtHeadDate.setVisibility(View.VISIBLE);
		}
		
		// Places the banner on the first of the trailing unread messages. Example: 10 messages
		// with numUnread 3 put the banner at position 7, reading "3 " plus the plural string;
		// numUnread 1 uses the singular string. Zero unread shows no banner.
		if (position == listMessages.size()-numUnread && numUnread > 0){
			if (numUnread == 1){
				noti_header_unread = numUnread + " " + context.getString(R.string.msg_header_new_single);
			}else{
				noti_header_unread = numUnread + " " + context.getString(R.string.msg_header_new_multiple);
			}
			txtHeadUnread.setText(noti_header_unread);
			layoutUnread.setVisibility(View.VISIBLE);
		}
		
		txtName.setText(noti_name);
		txtBody.setText(noti_text);
    	// Runs after setText because Linkify scans the text already set; it links web addresses,
    	// emails, phone numbers and map addresses.
    	Linkify.addLinks(txtBody, Linkify.ALL);
		txtDate.setText(noti_hour);
		
		layout.setBackgroundResource(R.drawable.msg_bubble);
	 
		return rowView;
	}

	@Override
	public int getCount() {
		return listMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return listMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
