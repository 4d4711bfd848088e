/*
 * Opens a hosted payment page inside a WebView by POSTing a form-encoded body built from an
 * amount, a payment type and a stored customer value, then watches the page's navigations to
 * record success or failure. The factory stores amount and type both in static fields and in the
 * arguments bundle. onCreateView copies the arguments back into the statics before the first
 * inflate, and setupViews then configures the WebView and sends the POST. The nested client
 * inspects each URL the page moves to, and the back and destroy callbacks show again the host's
 * bottom bar that setupViews hid.
 */
package com.quavelix.net.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.quavelix.net.R;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.manager.DataPreference;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;

import org.apache.http.util.EncodingUtils;

public class SkrillFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener{

	/**
	 * Cached root view; later onCreateView calls reuse it, so the WebView and its loaded page
	 * survive a view rebuild without a second POST.
	 */
	private View view;
	private WebView webView;
	/**
	 * Static, so every instance shares them; the no-argument newInstance leaves whatever the last
	 * call or the restored arguments put here.
	 */
	private static int paymentAmount, paymentType;
	/**
	 * Codes sent as the payment_methods value; setPaymentMethod picks one of them from
	 * paymentType.
	 */
	private final String methodSkrillWallet = "WLT", methodAlipay = "ALI", methodPaysafeCard = "PSC";
	private String paymentMethod = methodSkrillWallet;

	
	public static SkrillFragment newInstance() {
		SkrillFragment moreDetailFragment = new SkrillFragment();
		return moreDetailFragment;
	}
	
	public static SkrillFragment newInstance(int mpaymentAmount, int mpaymentType) {
		SkrillFragment moreDetailFragment = new SkrillFragment();
		paymentAmount = mpaymentAmount;
		paymentType = mpaymentType;
		// kept in the arguments too, which the system restores with the fragment
		Bundle args = new Bundle();
		args.putInt("amount", mpaymentAmount);
		args.putInt("type", mpaymentType);
		moreDetailFragment.setArguments(args);
		return moreDetailFragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			paymentAmount = getArguments().getInt("amount");
			paymentType = getArguments().getInt("type");
		}
		// Only the first inflate runs setupViews, so the POST goes out once per cached view; a
		// later call first detaches the view from its old parent, because a view can have only one
		// parent when it is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.skrill_fragment, container, false);
			setupViews();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		return view;
	}
	
	private void showTestPopup() {
	}
	
	private void setupViews() {
		this.getParent().hideBottomLayout();
		webView = (WebView) view.findViewById(R.id.wv_skrill);
		setupSkrillWebwiew();
	}
	
	/**
	 * Types 1, 2 and 3 map to the three codes in field order; any other value, including 0 when no
	 * arguments were given, falls back to the wallet code.
	 */
	private void setPaymentMethod() {
		switch (paymentType) {
		case 1:
			paymentMethod = methodSkrillWallet;
			break;
		case 2:
			paymentMethod = methodAlipay;
			break;
		case 3:
			paymentMethod = methodPaysafeCard;
			break;
		default:
			paymentMethod = methodSkrillWallet;
			break;
		}
	}
	
	/**
	 * Both branches build the same field list and differ only in payment_methods: type 4 sends a
	 * fixed card code, and every other type sends the code chosen by setPaymentMethod. For
	 * example, amount 50 with type 2 gives ...&amount=50&payment_methods=ALI&... . The customer
	 * value read from preferences goes in field1, which merchant_fields names.
	 */
	private void setupSkrill() {
		String postData; 
		
		// payment type 4 pays by card ("ACC")
		if(paymentType==4) {
			postData = "pay_to_email=payee@shop.example"
					+ "&status_url=" + QuavelixConstants.SERVER_URL + "user/make_transaction_skrill"
					+ "&language=EN"
					+ "&currency=USD"
					+ "&amount="+ paymentAmount
					+ "&payment_methods"
					+ "="+"ACC"
					+ "&detail1_description=" + "Description:"
					+ "&detail1_text=" + "App Credit"  
					+ "&field1=" 
					+ QuavelixUtils.getICustomerFromPreference(getParent(), getString(R.string.i_customer))
					+ "&merchant_fields=field1"; 
		} else {
			setPaymentMethod();
			
			postData = "pay_to_email=payee@shop.example"
				+ "&status_url=" + QuavelixConstants.SERVER_URL + "user/make_transaction_skrill"
				+ "&language=EN"
				+ "&currency=USD"
				+ "&amount="+ paymentAmount
				+ "&payment_methods"
				+ "="+paymentMethod
				+ "&detail1_description=" + "Description:"
				+ "&detail1_text=" + "App Credit"  
				+ "&field1=" 
				+ QuavelixUtils.getICustomerFromPreference(getParent(), getString(R.string.i_customer))
				+ "&merchant_fields=field1"; 
		}
		
		// The body is turned into bytes and posted to the payment URL, so the first page shown is
		// the response to this POST rather than to a GET.
		byte[] post = EncodingUtils.getBytes("" + postData, "BASE64");
		webView.postUrl(QuavelixConstants.SKRILL_URL, post);
	}
	
	/**
	 * The cache, history and stored HTTP auth credentials are cleared first, so nothing from an
	 * earlier session carries over. The client is installed before setupSkrill posts, so it sees
	 * the very first navigations.
	 */
	private void setupSkrillWebwiew() {
		
				
		webView.getSettings().setJavaScriptEnabled(true);
		webView.clearCache(true);
		webView.clearHistory();
		webView.setWebViewClient(new QuavelixWebViewClient()); 
		WebViewDatabase.getInstance(getParent()).clearHttpAuthUsernamePassword();
		
		setupSkrill();
	}
	
	/**
	 * Every navigation is loaded in this same WebView and reported as handled; URLs are only
	 * inspected, never blocked. A URL that contains "failure" counts as a failure even if it also
	 * contains "payment-completed", because that test runs first.
	 */
	public class QuavelixWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	if(url.contains("failure")) {
	    		QuavelixGoogleAnalytics.AppseeEventTracking(QuavelixConstants.QuavelixAnalytics.AppPaymentFailure);
	    	} else if(url.contains("payment-completed")){
	    			
	    		// save the payment time to preference
    			DataPreference.getInstance(getParent()).setPaymentMadeTime(System.currentTimeMillis());
    			QuavelixGoogleAnalytics.AppseeEventTracking(QuavelixConstants.QuavelixAnalytics.AppPaymentSuccess);
    			
    			// While the stored flag is false, the first completed payment sets it and sends
    			// the one-time event; later completions skip it.
    			if(!DataPreference.getInstance(getParent()).isFirstPayment()) 
    			{
    				DataPreference.getInstance(getParent()).setFirstPayment(true);
    				QuavelixGoogleAnalytics.eventTracking(getParent(),"First Payment","First Payment Completed","");   	
    			}		
	    	}
	    		
	        view.loadUrl(url);
	        return true;
	    }
	}
	
	// on back press, show bottom bar and pop back fragment
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.getParent().showBottomLayout();
		// With more than one fragment on the host's stack, this one is popped; otherwise it is the
		// last one and the activity finishes.
		if (getParent().stackSize() > 1)
			getParent().popFragments();
		else {
			getParent().finish();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The bottom bar hidden in setupViews is shown again whenever the view goes away, not only
		// on a back press.
		this.getParent().showBottomLayout();
		try {
			if (webView != null) {
				webView.clearCache(false);
				webView.destroyDrawingCache();
			}
			
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void onClick(View v) {
		
		v.getId();
		
	}
}
