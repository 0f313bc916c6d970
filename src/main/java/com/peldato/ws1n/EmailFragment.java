/*
 * Collects an email address, plus a password when RegisterActivity reports sign-up mode, and
 * submits it to the shared GizWifiSDK. In sign-up mode it registers a new email account; otherwise
 * it sends a password-reset request. attemptSave validates the fields, sends the request and shows
 * the host activity's progress dialog. The gizWifiSDKListener callbacks then report the result
 * with toasts and cancel that dialog. The listener is installed on the SDK singleton only from
 * onHiddenChanged.
 */
package com.peldato.ws1n;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.peldato.ws1n.baseactivity.Activity0Base;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

public class EmailFragment extends Fragment {

    /**
     * Read once in onCreateView; decides which fields are shown, which are checked and which
     * request is sent.
     */
    private boolean mIsSignUp;

    private EditText mEmailAddress;
    private EditText mPassword;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast means this fragment must be hosted by RegisterActivity.
        mIsSignUp = ((RegisterActivity) getActivity()).isSignUp();
        View view = inflater.inflate(R.layout.fragment_email, container, false);
        if (!mIsSignUp) {
            // Reset mode needs only the email, so the password row is hidden.
            view.findViewById(R.id.password_layout).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmailAddress = (EditText) view.findViewById(R.id.email_address);
        mPassword = (EditText) view.findViewById(R.id.password);

        (mIsSignUp ? mPassword : mEmailAddress).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The Done action or an Enter key release submits the form. The Enter press
                // returns true to consume it, so only the release submits. Every other case
                // returns false so default handling still runs.
                if (EditorInfo.IME_ACTION_DONE == id) {
                    attemptSave();
                } else if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        attemptSave();
                    }
                }
                return false;
            }
        });

        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSave();
            }
        });
    }

    /**
     * Clears old errors, then checks the password (sign-up only) before the email. If both are
     * empty, the email field ends up with focus. In reset mode the password stays null and is
     * never checked.
     */
    private void attemptSave() {
        mEmailAddress.setError(null);
        if (mIsSignUp) {
            mPassword.setError(null);
        }
        String emailAddress = mEmailAddress.getText().toString();
        String password = null;
        if (mIsSignUp) {
            password = mPassword.getText().toString();
        }

        boolean cancel = false;
        View focusView = null;


        if (mIsSignUp) {
            if (TextUtils.isEmpty(password)) {
                mPassword.setError(getString(R.string.error_field_required));
                focusView = mPassword;
                cancel = true;
            }
        }

        // Check for an empty email address.
        if (TextUtils.isEmpty(emailAddress)) {
            mEmailAddress.setError(getString(R.string.error_field_required));
            focusView = mEmailAddress;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt save and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            if (mIsSignUp) {
                // The outcome arrives in didRegisterUser.
                GizWifiSDK.sharedInstance().registerUser(emailAddress, password, null, GizUserAccountType.GizUserEmail);
            } else {
                GizWifiSDK.sharedInstance().resetPassword(emailAddress, null, null, GizUserAccountType.GizUserEmail);
            }
            ((Activity0Base) getActivity()).showProgressDialog(getString(R.string.wait));
        }
    }

    /**
     * Each callback returns early if the fragment no longer has an activity. Otherwise it maps the
     * error code to a toast and then always cancels the progress dialog shown by attemptSave.
     */
    private GizWifiSDKListener gizWifiSDKListener = new GizWifiSDKListener() {
        @Override
        public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
            Log.e("dfdf2", "srefs " + result);
            super.didRegisterUser(result, uid, token);
            // The shared SDK still calls a fragment whose screen is gone; it has nothing to show.
            if (getActivity() == null) return;
            switch (result) {
                case GIZ_SDK_SUCCESS:
                    ((Activity0Base) getActivity()).showToast(R.string.registration_success);
                    // Registration success opens the login screen; the current activity is not
                    // finished here.
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    break;
                case GIZ_OPENAPI_EMAIL_UNAVALIABLE:
                    ((Activity0Base) getActivity()).showErrorToast(R.string.email_has_been_registered);
                    break;
                case GIZ_OPENAPI_FORM_INVALID:
                    ((Activity0Base) getActivity()).showErrorToast(R.string.email_format_error);
                    break;
                case GIZ_OPENAPI_USER_NOT_EXIST:
                    ((Activity0Base) getActivity()).showErrorToast(R.string.email_does_not_exist);
                    break;
                case GIZ_SDK_PARAM_INVALID:
                    ((Activity0Base) getActivity()).showErrorToast(R.string.email_address_error);
                    break;
                case GIZ_SDK_REQUEST_TIMEOUT:
                    ((Activity0Base) getActivity()).showErrorToast(R.string.time_out);
                    break;
                default:
                    ((Activity0Base) getActivity()).showErrorToast(R.string.operator_error);
                    break;
            }
            ((Activity0Base) getActivity()).cancelProgressDialog();
        }

        @Override
        public void didChangeUserPassword(GizWifiErrorCode result) {
            super.didChangeUserPassword(result);
            if (getActivity() == null) return;
            switch (result) {
                case GIZ_SDK_SUCCESS:
                    ((Activity0Base) getActivity()).showToast(R.string.recovery_information);
                    // A successful password request finishes the host activity after the toast.
                    getActivity().finish();
                    break;
                case GIZ_OPENAPI_USER_NOT_EXIST:
                    ((Activity0Base) getActivity()).showErrorToast(R.string.email_does_not_exist);
                    break;
                case GIZ_SDK_PARAM_INVALID:
                    ((Activity0Base) getActivity()).showErrorToast(R.string.email_address_error);
                    break;
                case GIZ_SDK_REQUEST_TIMEOUT:
                    ((Activity0Base) getActivity()).showErrorToast(R.string.time_out);
                    break;
                default:
                    ((Activity0Base) getActivity()).showErrorToast(R.string.operator_error);
                    break;
            }
            ((Activity0Base) getActivity()).cancelProgressDialog();
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on every hidden-state change, whether the fragment is shown or hidden, and points
        // the SDK singleton at this fragment's listener.
        GizWifiSDK.sharedInstance().setListener(gizWifiSDKListener);
    }

}
