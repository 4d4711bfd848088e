package com.quavelix.net.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.adapter.ChatAdapter;
import com.quavelix.net.bl.ChatBL;
import com.quavelix.net.interfaces.ProfileInterface;
import com.quavelix.net.modal.Chat;
import com.quavelix.net.tasks.ProfileTask;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * The Chat tab: one row per chat thread with its newest message, and the peer's vCard picture. A
 * row opens the chat.
 */
public class ChatFragment extends ScreenFragment implements ProfileInterface {

	private TextView emptyView;
	private ChatAdapter adapter;
	private final ArrayList<Chat> chats = new ArrayList<Chat>();
	private final HashMap<String, byte[]> vCards = new HashMap<String, byte[]>();
	private final ArrayList<String> vCardThreads = new ArrayList<String>();

	public static ChatFragment newInstance() {
		return new ChatFragment();
	}

	@Override
	protected int getLayout() {
		return R.layout.chat_list_fragment;
	}

	@Override
	protected String getHeading() {
		return getString(R.string.heading_chats);
	}

	@Override
	protected void setupViews(View view) {
		// A tab's first screen has nothing to go back to.
		view.findViewById(R.id.ll_back_screen).setVisibility(View.GONE);
		emptyView = (TextView) view.findViewById(R.id.tv_no_chats);
		emptyView.setTypeface(FontUtils.myTypeface_neue_regular(getParent()));
		ListView list = (ListView) view.findViewById(R.id.lv_chat_list);
		adapter = new ChatAdapter(getParent(), chats, getResources(), vCards);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// The name is the one that the row shows.
				Bundle args = new Bundle();
				args.putString("Name", ((TextView) row.findViewById(R.id.topText)).getText().toString());
				args.putString("Number", chats.get(position).getThreadID());
				getParent().switchContent(getParent().currentMenu, ChatDetailFragment.newInstance(args), true,
						QuavelixConstants.FragmentAnimation.NONE);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean first = adapter == null;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Messages may have come while another screen was on top.
		setListData();
		if (first) {
			loadPictures();
		}
		return view;
	}

	/**
	 * Reads the threads again from the database; MainActivity calls it when a message is stored.
	 */
	public void setListData() {
		if (adapter == null) {
			return;
		}
		chats.clear();
		chats.addAll(ChatBL.readChatFromDB());
		adapter.setProfileImages(chats, vCards);
		emptyView.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Asks the chat server for the vCard of each thread's peer. */
	private void loadPictures() {
		vCardThreads.clear();
		ArrayList<String> users = new ArrayList<String>();
		for (Chat chat : chats) {
			vCardThreads.add(chat.getThreadID());
			users.add(chat.getThreadID() + "@messaging.example");
		}
		if (!users.isEmpty()) {
			new ProfileTask(getParent(), null, null, null, this).loadProfile(users);
		}
	}

	/** One vCard per thread asked for, in the same order. */
	@Override
	public void onLoadVCard(ArrayList<VCard> cards) {
		if (cards == null || adapter == null) {
			return;
		}
		for (int i = 0; i < cards.size() && i < vCardThreads.size(); i++) {
			if (cards.get(i).getAvatar() != null) {
				vCards.put(vCardThreads.get(i), cards.get(i).getAvatar());
			}
		}
		adapter.setProfileImages(chats, vCards);
	}

	@Override
	public void onLoadContactVCard(VCard vCard) {
	}

	@Override
	public void onResult(boolean isSaved) {
	}
}
