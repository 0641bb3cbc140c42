/*
 * Reads the invitation code from the launching intent, turns a blank or literal "null" value into
 * null, and shows it. The copy button puts the code on the system clipboard, and the share button
 * sends it in a text through the system chooser. With no code, both buttons are disabled, so
 * onClick never copies or shares a null code.
 */
package fm.taolue.letu.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;

/**
 * @describe 邀请好友: shows the user's invitation code (the "invitecode" extra), to copy or to send
 * to a friend, who enters it when registering.
 */
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_Back;
	private TextView tv_Invite_Code;
	private Button btn_Copy, btn_Share;
	private String invitecode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		invitecode = getIntent().getStringExtra("invitecode");
		// A blank string or the text "null" counts as no code; e.g. "  " and "null" both end up
		// null, so initView takes the 暂无邀请码 branch.
		if (invitecode != null && (invitecode.trim().length() == 0 || invitecode.equals("null"))) {
			invitecode = null;
		}
		initView();
	}

	private void initView() {
		img_Back = (ImageView) findViewById(R.id.img_Back_If);
		img_Back.setOnClickListener(this);
		tv_Invite_Code = (TextView) findViewById(R.id.tv_Invite_Code_If);
		btn_Copy = (Button) findViewById(R.id.btn_Copy_If);
		btn_Copy.setOnClickListener(this);
		btn_Share = (Button) findViewById(R.id.btn_Share_If);
		btn_Share.setOnClickListener(this);
		if (TextUtils.isEmpty(invitecode)) {
			tv_Invite_Code.setText("暂无邀请码");
			btn_Copy.setEnabled(false);
			btn_Share.setEnabled(false);
		} else {
			tv_Invite_Code.setText(invitecode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_Back_If:
			finishActivity();
			break;
		case R.id.btn_Copy_If:
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The label "invitecode" only describes the clip; the copied text is the code itself.
			clipboard.setPrimaryClip(ClipData.newPlainText("invitecode", invitecode));
			showMsg("邀请码已复制");
			break;
		case R.id.btn_Share_If:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The message joins the app name from resources with the code, which is not null here
			// because the button is disabled otherwise.
			intent.putExtra(Intent.EXTRA_TEXT, "我在用" + getString(R.string.app_name) + "听电台，注册时填写我的邀请码 " + invitecode + " 一起来吧！");
			startActivity(Intent.createChooser(intent, "邀请好友"));
			break;
		}
	}
}
