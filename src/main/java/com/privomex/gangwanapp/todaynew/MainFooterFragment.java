/*
 * Footer bar with two text links: one returns to MainActivity unless the host already is
 * MainActivity, and the other opens a chat page in WebViewActivity. Both views get this fragment
 * as their click listener in onCreateView.
 */
package com.privomex.gangwanapp.todaynew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.view.WebViewActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MainFooterFragment extends Fragment implements View.OnClickListener {
	@ViewInject(R.id.gww_indextv)
    private TextView indexText;
	@ViewInject(R.id.gww_service)
    private TextView serviceText;

	@Override
	@OnClick({ R.id.gww_indextv, R.id.gww_service })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gww_indextv:
			// When the footer sits inside MainActivity the tap does nothing; elsewhere a new
			// MainActivity is started with FLAG_ACTIVITY_NEW_TASK.
			if (!(getActivity() instanceof MainActivity)) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.gww_service:
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			// The page address, a title and a false zoom flag are passed to WebViewActivity as
			// extras.
			intent.putExtra("url", "http://chat10.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&enterurl=APP%E5%92%A8%E8%AF%A2");
			intent.putExtra("title", "");
			intent.putExtra("iszoom", false);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1,
			Bundle arg2) {
		// Inflated with a null parent, so the container supplies no layout parameters to the root
		// view.
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_main_footer, null);
		indexText = (TextView) rootView.findViewById(R.id.gww_indextv);
		indexText.setOnClickListener(this);
		
		serviceText = (TextView) rootView.findViewById(R.id.gww_service);
		serviceText.setOnClickListener(this);
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
