/*
 * Collects feedback text and a contact string, with the action bar's right-hand text acting as the
 * send button. A tap posts both fields as a JSON body to the feedback endpoint; on a successful
 * response it shows a short toast, hides the keyboard and closes the screen. ButterKnife.bind runs
 * after setContentView so the two EditText fields exist when they are looked up.
 */
package com.calvevan.lslx.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.util.KeyboardUtils;

import okhttp3.Call;
import okhttp3.MediaType;

public class SuggestActivity extends BaseActionBarActivity {
    @BindView(R.id.suggest_edit)
    EditText suggestEdit;
    @BindView(R.id.contact_edit)
    EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        ButterKnife.bind(this);
        initDefaultActionBar();
        // The title and send button are the bar_title and bar_right views inside the action bar's
        // custom view, read after initDefaultActionBar.
        View view = getSupportActionBar().getCustomView();
        TextView centerTextView = (TextView) view.findViewById(R.id.bar_title);
        centerTextView.setText(R.string.suggest);
        TextView send = (TextView) view.findViewById(R.id.bar_right);
        send.setText(R.string.send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be non-empty; if either is empty the tap does nothing and shows
                // no message.
                if (!TextUtils.isEmpty(suggestEdit.getText().toString()) && !TextUtils.isEmpty(contactEdit.getText().toString())) {
                    // The two params are serialized together with Gson from request.getParams()
                    // into the request body below.
                    ApiRequest request = new ApiRequest("/users/feedback");
                    request.addParam("feedBack", suggestEdit.getText().toString());
                    request.addParam("contactWay", contactEdit.getText().toString());

                    // The params travel as a string body typed with ApiConfig.MEDIA_TYPE, not as
                    // query parameters.
                    HttpClient.postString().url(request.getUrl()).content(new com.google.gson.Gson().toJson(request.getParams())).mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE)).build().execute(new ResponseCallback() {
                        // On failure the screen stays open with the typed text kept, and nothing
                        // is shown.
                        @Override
                        public void onError(Call call, Exception e, int status, int code, String message) {

                        }

                        @Override
                        public void onResponse(ApiResponse apiResponse, int id) {
                            Toast.makeText(SuggestActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                            KeyboardUtils.hideKeyboard(suggestEdit, SuggestActivity.this);
                            // The screen closes only after a response, so a slow request leaves
                            // the user on this screen.
                            finish();
                        }
                    });
                }
            }
        });
    }
}
