/*
 * Shows the user's groups fetched from the server, and a tap opens the social feed for that group
 * by passing its id as the group_id argument. onCreateView reuses the view it has already inflated
 * and wires the add button's popup menu, which offers group creation, and the back arrow.
 * setupViews then makes the adapter, posts the account id to "social/getAllUserGroupsList" and
 * binds the list. This fragment is the HttpResponseHandler wrapped by HttpJSONResponseHandler, so
 * the reply arrives in finish. On success finish parses groups_list into the adapter; on failure
 * it shows a toast or writes a log.
 */
package com.quavelix.net.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quavelix.net.R;
import com.quavelix.net.adapter.GroupListAdapter;
import com.quavelix.net.factory.ManagersFactory;
import com.quavelix.net.handler.HttpJSONResponseHandler;
import com.quavelix.net.handler.HttpResponseHandler;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.ContactGroup;
import com.quavelix.net.modal.JSONObjectModal;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListFragment extends BaseFragment implements IOnBackPressed,HttpResponseHandler{

    GroupListAdapter groupListAdapter;
    private View view;
    ImageButton btnFilter;
    ImageView imageViewBack;


    public static GroupListFragment newInstance() {
        GroupListFragment groupListFragment = new GroupListFragment();
        return groupListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls, so returning from the back stack reuses it. It is first
        // detached from its old parent, because a View with a parent cannot be added again.
        if(view == null) {
            view = inflater.inflate(R.layout.group_contact_list, container, false);
        }
        else{
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null)
                parent.removeView(view);
        }

        // The add button opens a popup menu; its only handled item creates a group.
        btnFilter  = (ImageButton) view.findViewById(R.id.addContact);
        btnFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showFilterPopup(v);
            }
        });


        imageViewBack = (ImageView)view.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the feed without a group_id argument, unlike a row tap.
                SocialFeedListFragment fragment = SocialFeedListFragment.newInstance();
                getParent().switchContent(getParent().currentMenu, fragment, true, QuavelixConstants.FragmentAnimation.NONE);
            }
        });
        setupViews();

        return view;
    }

    private void openCreateGroupScreen(){
        getParent().switchContent(getParent().currentMenu, CreateGroupFragment.newInstance(),true,QuavelixConstants.FragmentAnimation.NONE);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackClicked(View view) {
        getParent().finish();
    }

    private void setupViews() {
        // setupViews runs on every onCreateView, so each showing makes a new adapter and sends a
        // new request. The adapter exists before the request goes out, and finish only touches the
        // adapter.
        groupListAdapter = new GroupListAdapter(getParent());
        fetchGroupListFromQuavelixServer();

        ListView listView = (ListView) view.findViewById(R.id.list_view_group_contacts);
        listView.setAdapter(groupListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadSocialFeedForSelectedGroup(position);
            }
        });

    }

    private void loadSocialFeedForSelectedGroup(int position) {
        SocialFeedListFragment fragment = SocialFeedListFragment.newInstance();
        Bundle bundle = new Bundle();
        // Row positions match adapter items one to one, because the list has no header rows.
        bundle.putInt("group_id", groupListAdapter.getItem(position).getId());
        fragment.setArguments(bundle);
        getParent().switchContent(getParent().currentMenu, fragment,true,QuavelixConstants.FragmentAnimation.NONE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops one fragment when more than one is stacked; otherwise the activity is closed.
        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        } else {
            getParent().finish();
        }
    }

    private void showFilterPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.social_group_list_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Only the create-group item is handled; any other id returns false.
                boolean consumed = false;
                switch(item.getItemId()) {

                    case R.id.action_create_group:
                        openCreateGroupScreen();
                        consumed = true;
                        break;

                }
                return consumed;
            }
        });

        popup.show();
    }

    private void fetchGroupListFromQuavelixServer() {

        HttpJSONResponseHandler httpResponseHandler = new HttpJSONResponseHandler(this);

        // The request body is built from the customer account id stored in preferences under the
        // i_customer string key.
        JSONObject body  = ManagersFactory.getJSONHelperManager()
                .getJsonByAccountId(QuavelixUtils.getICustomerFromPreference(getContext(),getString(R.string.i_customer)));
        ManagersFactory.getHttpManager().sendHttpRequest(getContext(),
                "social/getAllUserGroupsList", body.toString(), httpResponseHandler);
    }

    @Override
    public void finish(Object output) {
        JSONObjectModal jsonObjectModal = (JSONObjectModal)output;
        // Outcomes: HTTP 1 with JSON 1 fills the list; HTTP 1 with another JSON status toasts the
        // server message; another HTTP status with JSON 0 only logs, and otherwise toasts. A null
        // output toasts a fixed message.
        int jsonStatus = 0;
        if(jsonObjectModal != null) {

            try {
                jsonStatus = jsonObjectModal.getJsonStatus();
                if(1 == jsonObjectModal.getHttpResponseStatus()) {
                    if(1 == jsonStatus) {

                        // getJSONArray throws JSONException when groups_list is missing; the catch
                        // prints it and the list keeps its old entries.
                        JSONArray groupsListJson =  jsonObjectModal.getJsonResult().getJSONArray("groups_list");
                        List<ContactGroup> groupsList = ManagersFactory.getJSONHelperManager().populateJsonGroupsList(groupsListJson);
                        groupListAdapter.setGroupListEntries(groupsList);
                        groupListAdapter.notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(getContext(),jsonObjectModal.getJsonMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else {

                    if(jsonStatus == 0) {
                        Log.e("error response",jsonObjectModal.getJsonMessage().toString());
                    }
                    else {
                        Toast.makeText(getContext(), jsonObjectModal.getJsonMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "Problem in communicating with server", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Every getContext call here, including toasts and the preference read, uses the parent's
     * application context.
     */
    @Override
    public Context getContext() {
        return getParent().getApplicationContext();
    }
}
