/*
 * Shows the user's red packet amount. It reads the serializable UserBean passed as the "bean"
 * extra, writes its hongbao value into the money label and sets the back handler on the title bar.
 */
package com.priviza.tourism.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.UserBean;

public class RedPacketActivity extends BaseActivity {

	private TextView red_packet_tv_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packet);
		initActivity();
		title_view_tv_center.setText("红包");
		title_view_iv_left.setOnClickListener(new OnClickBack());
		red_packet_tv_money = (TextView) findViewById(R.id.red_packet_tv_money);
		UserBean user = (UserBean) this.getIntent().getExtras()
				.getSerializable("bean");
		String hongbao = user.hongbao;
		// hongbao is shown as a whole amount with ".00" appended, so "15" is displayed as ￥15.00.
		red_packet_tv_money.setText("￥" + hongbao + ".00");
	}
}
