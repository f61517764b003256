/*
 * Feedback form with a free-text suggestion box capped at 500 characters and a contact field
 * capped at 70, each with a live "count/limit" counter. It overrides the BaseActivity hooks
 * findViews, initViews and regListeners to bind the layout, set up the title and progress dialog,
 * and attach the listeners. Send checks that the suggestion is not blank, then posts an
 * AddFeedbackRequest carrying the contact text, the device id and the content under the tag
 * "FEED". The progress dialog stays up until the matching response arrives.
 */
package com.eltevo.shmh;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.moudle.AddFeedbackRequest;
import com.eltevo.moudle.AddFeedbackResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.shmh.util.UtilString;

public class SuggestionActivity extends BaseActivity {
	
	private EditText etEmail;
	private Button btnSend;
	private EditText etSuggestion;
	private TextView tvTextTotal;
	private TextView tvEmailTotal;
	private Context context;
	private ProgressDialog pb;
	/**
	 * Character limits for the suggestion and contact fields, also shown as the right-hand number
	 * in each counter.
	 */
	private int num = 500;
	private int emailNum = 70;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		
	}


	@Override
	protected void findViews() {
		super.findViews();
		// The view lookups below need this layout to be set first.
		setContentView(R.layout.suggestion);
		llTemperature.setVisibility(View.GONE);
		imgLogo.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		
		etSuggestion = (EditText) findViewById(R.id.suggestion_edt_sugestion);
		btnSend = (Button) findViewById(R.id.suggestion_btn_send);
		tvTextTotal = (TextView) findViewById(R.id.text_total);
		tvEmailTotal = (TextView) findViewById(R.id.email_text_total);
		etEmail = (EditText) findViewById(R.id.suggestion_edt_email_sugestion);
				
		
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitle("意见反馈");
		pb = new ProgressDialog(this);
		// The same dialog is also stored in BaseActivity's progressDialog field.
		progressDialog = pb;
		pb.setMessage("正在提交请稍后");
		setScrollEnable(false);
		
	}


	@Override
	protected void regListeners() {
		super.regListeners();
		etSuggestion.addTextChangedListener(new TextWatcher() {
			
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the latest text so that afterTextChanged can check its length.
				temp = s;
				System.out.println("s=" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				tvTextTotal.setText(number+"/"+num);
				selectionStart = etSuggestion.getSelectionStart();
				selectionEnd = etSuggestion.getSelectionEnd();

				// Past the limit, the one character before the cursor is removed and the text is
				// set again. For a 501st character typed at the end, selectionStart is 501, range
				// 500 to 501 is deleted, and 500 characters remain. Setting the text fires this
				// watcher again, which refreshes the counter.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					etSuggestion.setText(s);
					etSuggestion.setSelection(tempSelection);
				}
			}

		});
		
		etEmail.addTextChangedListener(new TextWatcher() {
			
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				System.out.println("s=" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				tvEmailTotal.setText(number+"/"+emailNum);
				selectionStart = etEmail.getSelectionStart();
				selectionEnd = etEmail.getSelectionEnd();

				// The same trimming applies to the 70-character contact field.
				if (temp.length() > emailNum) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					etEmail.setText(s);
					etEmail.setSelection(tempSelection);
				}
			}

		});
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validate()){
					AddFeedbackRequest addFeedbackRequest = new AddFeedbackRequest();
					addFeedbackRequest.setContact(etEmail.getText().toString());
					addFeedbackRequest.setDeviceId(UtilString.getIMIE(context));
					addFeedbackRequest.setFeedbackContent(etSuggestion.getText().toString());
					// The dialog is shown after the request is queued and is dismissed by
					// onReceiveAsyncResponse.
					asyncSendRequest(addFeedbackRequest, "FEED");
					pb.show();
				}
				
			}
		});
	}
	
	@Override
	protected void onReceiveAsyncResponse(Response resp, Request request, int tag) {
		super.onReceiveAsyncResponse(resp, request, tag);
		if (resp instanceof AddFeedbackResponse) {
			AddFeedbackResponse addFeedbackResponse = (AddFeedbackResponse)resp;
			// The dialog is dismissed for any AddFeedbackResponse; only a success shows the toast
			// and closes the screen, and otherwise the form stays open with its text.
			pb.dismiss();
			if(addFeedbackResponse.isSuccess()){
				Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	/**
	 * Only the suggestion must be non-blank after trimming; the contact field is not checked, so
	 * an empty contact is sent as it is.
	 */
	private boolean validate(){
		etEmail.getText().toString();
		
		String etSuggestionstr = etSuggestion.getText().toString();
		if(etSuggestionstr!=null&&!"".equals(etSuggestionstr.trim())){
			return true;
		}else{
			Toast.makeText(this, "反馈意见不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

}
