/*
 * Walks the user through pairing a newly added appliance slot as an ordered series of steps fed
 * into a BehaviorProcessor. A filter lets each Step through only once and only right after the
 * previous one. map turns each Step into UI work run on the main thread: enable the button that
 * sends an on command, ask whether the appliance reacted, switch to the off command, then ask
 * again. Device replies to the on/off commands push the next Step. Completing sets RESULT_OK and
 * leaves. Any failure, "no" answer or back press instead sends CmdRemoveHomeApp, and the screen
 * closes when the device confirms the removal.
 */
package com.peldato.ws1n;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldato.customalertdialog.CustomAlertDialog;
import com.peldato.ws1n.baseactivity.Activity4Device;
import com.peldato.ws1n.protocol.ctd.commands.CmdControlHomeApp;
import com.peldato.ws1n.protocol.ctd.commands.CmdRemoveHomeApp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.subscribers.ResourceSubscriber;

public class AddHomeAppProcessActivity extends Activity4Device implements CmdControlHomeApp.OnCTDDataListener, CmdRemoveHomeApp.OnCTDDataListener {
    private int homeAppType;
    private int homeAppNum;
    private String homeAppName;
    private TextView tip;
    private ImageButton imageButton;
    private ViewGroup viewGroup;
    /**
     * Carries Steps from device replies and dialog buttons to the single subscriber created in
     * onCreate. After onError or onComplete it has no subscribers, which the hasSubscribers checks
     * rely on.
     */
    private FlowableProcessor<Step> flowableProcessor;
    @Override
    public void onCTDReceiveControlHomeApp(int type, int num, boolean isOn) {
        cancelProgressDialog();
        // An "on" reply pushes Two and an "off" reply pushes Four. The filter drops either one if
        // it is out of order, for example Four while the current step is One.
        flowableProcessor.onNext(isOn ? Step.Two : Step.Four);
    }

    @Override
    public void onCTDReceiveRemoveHomeApp(int type, int num) {
        // Uses the base back handling because this class's onBackPressed starts the removal
        // instead of leaving. The result is not RESULT_OK, so AddHomeAppActivity stays open.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home_app_process);
        initTopBar(getString(R.string.home_app_add));
        Intent intent = getIntent();
        if (intent != null) {
            // If the extras are missing, type defaults to 2 and slot number to 1.
            homeAppType = intent.getIntExtra(AddHomeAppActivity.Type, 2);
            homeAppNum = intent.getIntExtra(AddHomeAppActivity.Num, 1);
            homeAppName = intent.getStringExtra(AddHomeAppActivity.Name);
        }
        imageButton = (ImageButton) findViewById(R.id.button_add);
        imageButton.setImageResource(getDrawableId(homeAppType));
        ((TextView) findViewById(R.id.name)).setText(homeAppName);
        tip = (TextView) findViewById(R.id.text_tip);
        viewGroup = (ViewGroup) findViewById(R.id.layout);
        flowableProcessor = BehaviorProcessor.create();
        // only let each step through once, and only in order
        flowableProcessor.filter(new Predicate<Step>() {
            // State kept by this filter instance. It only passes the step whose ordinal is one
            // higher, for example Idle(0) to One(1). A repeated Two while already at Two (2 is not
            // 3) is dropped.
            Step currentStep = Step.Idle;

            @Override
            public boolean test(Step step) throws Exception {
                if (currentStep.ordinal() + 1 == step.ordinal()) {
                    currentStep = step;
                    return true;
                } else
                    return false;
            }
        }).map(new Function<Step, Runnable>() {
            @Override
            public Runnable apply(Step step) throws Exception {
                // Each case returns a Runnable instead of changing views here, so the view work
                // runs after observeOn on the main thread.
                switch (step) {
                    case One:
                        return new Runnable() {
                            @Override
                            public void run() {
                                tip.setText(R.string.add_home_app_tip1);
                                imageButton.setImageState(new int[]{0}, true);
                                imageButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Sends the "on" command; the reply arrives in
                                        // onCTDReceiveControlHomeApp, which closes the progress
                                        // dialog.
                                        write(new CmdControlHomeApp(getPassword(), homeAppType, homeAppNum, true)
                                                .setOnCTDDataListener(AddHomeAppProcessActivity.this));
                                        showProgressDialog(getString(R.string.wait));
                                    }
                                });
                            }
                        };
                    case Two:
                        return new Runnable() {
                            @Override
                            public void run() {
                                CustomAlertDialog dialog = new CustomAlertDialog(AddHomeAppProcessActivity.this);
                                dialog.setMessage(R.string.add_home_app_dialog1)
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showErrorToast(R.string.failed_try_again);
                                                // The check avoids a second onError once the stream
                                                // has already ended; the error leads to onError
                                                // below, which removes the slot.
                                                if (flowableProcessor.hasSubscribers())
                                                    flowableProcessor.onError(new Exception());
                                            }
                                        })
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Three is only accepted when the current step is
                                                // Two.
                                                flowableProcessor.onNext(Step.Three);
                                            }
                                        });
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        };
                    case Three:
                        return new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the button's handler so later taps send the "off"
                                // command instead of "on".
                                imageButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        write(new CmdControlHomeApp(getPassword(), homeAppType, homeAppNum, false)
                                                .setOnCTDDataListener(AddHomeAppProcessActivity.this));
                                        showProgressDialog(getString(R.string.wait));
                                    }
                                });
                                // Shrinks the panel's width from 1 to 0 about its centre over 500
                                // ms, keeping the height; a 400 px wide panel pivots at x 200.
                                Animation animation = new ScaleAnimation(1, 0, 1, 1, viewGroup.getWidth() / 2, viewGroup.getHeight() / 2);
                                animation.setDuration(500);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        tip.setText(R.string.add_home_app_tip2);
                                        imageButton.setImageState(new int[]{android.R.attr.state_checked}, true);
                                        Animation animation1 = new ScaleAnimation(0, 1, 1, 1, viewGroup.getWidth() / 2, viewGroup.getHeight() / 2);
                                        animation1.setDuration(500);
                                        viewGroup.startAnimation(animation1);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                viewGroup.startAnimation(animation);
                            }
                        };
                    case Four:
                        return new Runnable() {
                            @Override
                            public void run() {
                                CustomAlertDialog dialog = new CustomAlertDialog(AddHomeAppProcessActivity.this);
                                dialog.setMessage(R.string.add_home_app_dialog2)
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showErrorToast(R.string.failed_try_again);
                                                if (flowableProcessor.hasSubscribers())
                                                    flowableProcessor.onError(new Exception());
                                            }
                                        })
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Ends the stream normally, which leads to
                                                // onComplete setting RESULT_OK.
                                                flowableProcessor.onComplete();
                                            }
                                        });
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        };
                }
                // Idle can never reach here, because the filter needs an ordinal of at least 1. An
                // exception here would end the stream through onError and remove the slot.
                throw new Exception();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResourceSubscriber<Runnable>() {
                    @Override
                    public void onNext(Runnable runnable) {
                        runnable.run();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Every failure path, such as a "no" answer or a back press, ends here and
                        // asks the device to remove the slot; leaving happens in
                        // onCTDReceiveRemoveHomeApp.
                        write(new CmdRemoveHomeApp(getPassword(), homeAppType, homeAppNum).setOnCTDDataListener(AddHomeAppProcessActivity.this));
                    }

                    @Override
                    public void onComplete() {
                        setResult(RESULT_OK);
                        // Calls the base back handling directly, skipping this class's override,
                        // which would otherwise start a removal.
                        AddHomeAppProcessActivity.super.onBackPressed();
                    }
                });
        // Sent after subscribe so the subscriber and filter see One first and move from Idle.
        flowableProcessor.onNext(Step.One);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave right away: it starts the removal, and the screen closes when the
        // device replies. After the stream has ended, back does nothing.
        if (flowableProcessor.hasSubscribers())
            flowableProcessor.onError(new Exception());
    }

    /**
     * Uses the same type codes as AddHomeAppActivity; 2 and any unknown code show the air con
     * picture.
     */
    private int getDrawableId(int type) {
        switch (type) {
            case 1:
                return R.drawable.big_plug;
            case 2:
            default:
                return R.drawable.big_air_con;
            case 3:
                return R.drawable.big_light;
            case 4:
                return R.drawable.big_television;
        }
    }

    /**
     * Order matters: the filter compares ordinals, so new steps must be placed where they run.
     */
    private enum Step {
        Idle, One, Two, Three, Four
    }
}
