/*
 * Loads the subscription plans from the server and lists them, and a tap on one opens its detail
 * screen. The first onCreateView builds the views, shows a progress dialog that can't be
 * cancelled, and requests "user/getSubscriptionPlans" through SubscriptionsBL. The result callback
 * parses the JSON into SubscriptionPlan objects in CustomListViewValuesArr and attaches an adapter
 * built from that list. Every callback branch then closes the dialog. Both back controls pop the
 * fragment stack, or finish the activity on the last entry.
 */
package com.quavelix.net.fragments;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.R;
import com.quavelix.net.adapter.QuavelixSubscriptionAdapter;
import com.quavelix.net.bl.SubscriptionsBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.SubscriptionPlan;
import com.quavelix.net.utils.QuavelixConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionListFragment extends BaseFragment implements  IOnBackPressed, View.OnClickListener
{

    private View view;
    private ListView list;

   private QuavelixSubscriptionAdapter adapter;
    /**
     * Filled by the response parser. Row positions in the ListView match indexes here because the
     * adapter is built from this same list.
     */
    public ArrayList<SubscriptionPlan> CustomListViewValuesArr;

    private ProgressDialog dialog;

    private TextView text_view_heading_subscription_list;
    private ImageView iv_back_subscription_detail;
    private LinearLayout llSubscription_back;

    private Typeface myTypeface_neue_lite;

    public static SubscriptionListFragment newInstance() {
        SubscriptionListFragment subscriptionListFragment = new SubscriptionListFragment();
        return subscriptionListFragment;
    }
    public static SubscriptionListFragment newInstance(Bundle bundle) {
        SubscriptionListFragment subscriptionListFragment = new SubscriptionListFragment();
        return subscriptionListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup, the dialog and the request run only when the view is first created. Later calls
        // reuse the view and first detach it from its old parent.
        if (view == null) {
            view = inflater.inflate(R.layout.subscription_list_fragment, container, false);
            setupViews();
            // The dialog is opened before the request so it is already visible while the request
            // is running.
            startDialogBox();
            getSubscriptionPlansList();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position,long arg3) {
                    Bundle arguments=new Bundle();
                    // The tapped plan goes under "value", along with the detail button text as
                    // "name" and a fixed "heading", all in the Bundle passed to the detail
                    // fragment.
                    arguments.putSerializable( "value", CustomListViewValuesArr.get(position));
                    arguments.putSerializable( "name", getParent().getString(R.string.quavelix_detail_subscribe));
                    arguments.putSerializable( "heading", "Plan Detail");
                    getParent().switchContent(getParent().currentMenu, QuavelixSubscribeDetail.newInstance(arguments), true, QuavelixConstants.FragmentAnimation.NONE);
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops a fragment while more than one is stacked; otherwise it closes the host activity.
        if (this.getParent().stackSize() > 1) {
            this.getParent().popFragments();
        } else {
            this.getParent().finish();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private void setupViews() {
        list = (ListView) view.findViewById(R.id.lv_subscription);
        text_view_heading_subscription_list= (TextView) view.findViewById(R.id.text_view_heading_subscription_list);
        iv_back_subscription_detail= (ImageView) view.findViewById(R.id.iv_back_subscription_detail);
        llSubscription_back=(LinearLayout) view.findViewById(R.id.llSubscription_back);

        CustomListViewValuesArr = new ArrayList<SubscriptionPlan>();
        // The font is loaded from the app's assets and applied to the heading.
        myTypeface_neue_lite = Typeface.createFromAsset(getParent().getAssets(), "helveticaneue-light.otf");
        text_view_heading_subscription_list.setTypeface(myTypeface_neue_lite);
        text_view_heading_subscription_list.setText("Subscriptions Plans");

        llSubscription_back.setOnClickListener(this);
        iv_back_subscription_detail.setOnClickListener(this);
    } @Override
    public void onClick(View v) {
        // Both back controls behave the same way: pop when more than one fragment is stacked,
        // otherwise finish.
        switch (v.getId()) {
            case R.id.llSubscription_back:
                if (getParent().stackSize() > 1) {
                    getParent().popFragments();
                } else {
                    getParent().finish();
                }
                break;

            case R.id.iv_back_subscription_detail:
                if (getParent().stackSize() > 1) {
                    getParent().popFragments();
                } else {
                    getParent().finish();
                }
                break;

            default:
                break;
        }
    }

    private void startDialogBox() {
        dialog = new ProgressDialog(getParent());
        // The dialog can't be cancelled, so it stays up until closeDialog dismisses it after the
        // request ends.
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is set after show(), because showing a ProgressDialog runs its own
        // setup, which would replace a layout set earlier.
        dialog.setContentView(R.layout.progress_dialog);
        TextView tv_display = (TextView) dialog.findViewById(R.id.tv_display);
        tv_display.setVisibility(View.GONE);
    }

    private void onSubscriptionPlanListResponse(String result) {
        try {
            // Plans are read only when the status is 1; any other status shows the server's
            // "message" text. Every field is read with getString, so one missing key throws
            // JSONException and the adapter is not set for that response.
            JSONObject response = new JSONObject(result);
            if(response.getInt("status")==1) {
                JSONArray jsonArray = response.getJSONObject("result").getJSONArray("subscription_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);
                    SubscriptionPlan subscriptionPlan = new SubscriptionPlan();
                    subscriptionPlan.setName(json_data.getString("name"));
                    subscriptionPlan.setDescription(json_data.getString("description"));
                    subscriptionPlan.setActivation_fee(json_data.getString("activation_fee"));
                    subscriptionPlan.setActivation_mode(json_data.getString("activation_mode"));
                    subscriptionPlan.setCancel_penalty(json_data.getString("cancel_penalty"));
                    subscriptionPlan.setCharge_model(json_data.getString("charge_model"));
                    subscriptionPlan.setInvoice_description(json_data.getString("invoice_description"));
                    subscriptionPlan.setMinimum_period(json_data.getString("minimum_period"));
                    subscriptionPlan.setFee_monthly(json_data.getString("fee_monthly"));
                    subscriptionPlan.setIso_4217(json_data.getString("iso_4217"));
                    subscriptionPlan.setI_subscription(json_data.getString("i_subscription"));
                    subscriptionPlan.setRounding(json_data.getString("rounding"));
                    subscriptionPlan.setFee_weekly(json_data.getString("fee_weekly"));
                    CustomListViewValuesArr.add(subscriptionPlan);
                }
            // An empty subscription_list shows a toast and leaves the list without an adapter.
            if(CustomListViewValuesArr.size()>0){
                Resources res=getResources();
                adapter = new QuavelixSubscriptionAdapter( getParent(), CustomListViewValuesArr,res );
                list.setAdapter( adapter );
            }
            else {
                Toast.makeText(getParent(),"No Subscriptions Plans list",Toast.LENGTH_SHORT).show();
            }
            }else {
                Toast.makeText(getParent(),response.getString("message"),Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {}
    }
    private void getSubscriptionPlansList() {
        JSONObject Params = new JSONObject();
        SubscriptionsBL.getSubscriptionPlansList(getParent(),Params ,"user/getSubscriptionPlans", new APIResultInterface() {
            @Override
            public void onResult(String result) {
                // The response is parsed before the dialog closes, so the list is filled while the
                // spinner is still showing.
                onSubscriptionPlanListResponse(result);
              closeDialog();
            }

            @Override
            public void onFailure(String result) {
                closeDialog();
            }

            @Override
            public void onFailureMessage(String result) {
              closeDialog();
            }
        }, false);
    }

    /**
     * Dismisses only a dialog that exists and is showing. Any exception during dismissal is
     * swallowed.
     */
    private void closeDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

}
