/*
 * Base screen for collecting feedback: a text box, a set of toggleable reason items, an optional
 * star rating and attached photos, with the text and photo paths handed to the subclass's
 * submitFeedback on a submit click. onCreate reads the star extra and then runs initExtras,
 * setupViews, bindListeners and initRecyclers in that fixed order, and each later step relies on
 * views or values an earlier one stored. initExtras, onInputChanged, onDialogConfirm and
 * onDialogCancel are empty hooks here. Photos arrive through activity results and are stored as
 * file paths in photoList. onRemovePhoto, the PhotoAdapter.Listener callback, takes them out
 * again. The input text and the layout state of both lists go through the saved-instance Bundle,
 * and the list state is reapplied in onResume.
 */
package feedback;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.FeedbackDialog;
import app.lifecycle.TextDecoder;
import app.strings.ObfuscatedStrings;
import app.util5.KeyboardUtils;
import app.util5.UriPathUtils;
import app.util.CacheFiles;
import app.util.LocaleLogger;
import app.util.RateManager;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.steps.widgets.imitategoogleratelayout.RateLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class FeedbackActivity extends BaseAdActivity implements PhotoAdapter.Listener {
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState, for the reason list's
     * layout state, the input text and the photo list's layout state.
     */
    public static final String KEY_REASON_STATE = TextDecoder.decode("FngAchNfD2ULZAVhBWswdB5wZQ==", "testflag");
    public static final String KEY_INPUT_TEXT = TextDecoder.decode("FngAchNfD2ULZAVhBWswYwhuRWVcdA==", "testflag");
    public static final String KEY_PHOTO_STATE = TextDecoder.decode("FngAchNfD2ULZAVhBWswaQphVmU=", "testflag");
    /**
     * Star value from the launching intent, or 0 when the extra is absent. It reaches the
     * RateLayout only in the rating branch of setupViews.
     */
    private int starValue;
    private TextView submitView;
    private String photoPath;
    private RecyclerView reasonRecycler;
    /**
     * Layout manager states either saved in onSaveInstanceState or read in onRestoreInstanceState.
     * onResume applies whichever are held.
     */
    private Parcelable reasonState;
    private RecyclerView photoRecycler;
    private Parcelable photoState;
    /**
     * File paths of attached photos, in the order they were added. PhotoAdapter is handed this
     * list, and addPhoto and onRemovePhoto change it in place before notifying the adapter.
     */
    private ArrayList<String> photoList = new ArrayList<>();
    /**
     * Starts empty and is replaced by setupViews with five items. That array goes to
     * ReasonAdapter, whose clicks flip selected on these same items.
     */
    private ReasonItem[] reasons = new ReasonItem[0];
    /**
     * Throws an uninitialized-property exception until setupViews has stored the EditText, so
     * nothing may call it before that step.
     */
    public final EditText getInput() {
        EditText editText = this.input;
        if (editText != null)
            return editText;
        Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("Gm4EdQZFVA==", "testflag"));
        return null;
    }
    public final void setInput(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, TextDecoder.decode("T3MRdF8_Pg==", "testflag"));
        this.input = editText;
    }
    public EditText input;
    /**
     * Like getInput, throws until setupViews has stored the layout.
     */
    public final RateLayout getRateLayout() {
        RateLayout rateLayout = this.rateLayout;
        if (rateLayout != null)
            return rateLayout;
        Intrinsics.throwUninitializedPropertyAccessException(TextDecoder.decode("AWEAZT5hEG8bdA==", "testflag"));
        return null;
    }
    public final void setRateLayout(RateLayout rateLayout) {
        Intrinsics.checkNotNullParameter(rateLayout, TextDecoder.decode("T3MRdF8_Pg==", "testflag"));
        this.rateLayout = rateLayout;
    }
    public RateLayout rateLayout;
    /**
     * Photo cap. Adding stays enabled only while photoList.size() < maxCount, and a value of 0 or
     * less hides the photo list. With the default 1, a single photo turns adding off.
     */
    private int maxCount = 1;
    /**
     * Passed to FeedbackDialog through getThreshold by showRateDialog.
     */
    private float threshold = 0.95f;
    private boolean submitEnabled = true;
    /**
     * Mask 15 gives every field its ButtonStyle default. A replacement must be set before
     * initRecyclers, because ReasonAdapter reads the style when it is built.
     */
    private ButtonStyle style = new ButtonStyle(0, 0, 0, 0, 15, null);
    private ReasonAdapter.OnReasonClickListener reasonListener;
    private Uri photoUri;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_feedback);
        this.starValue = getIntent().getIntExtra(TextDecoder.decode("AHQVcg==", "testflag"), 0);
        // initExtras runs first so a subclass can set photoPath, maxCount, the style or the reason
        // listener before they are read. setupViews then overwrites reasons, so custom reasons
        // must be set after it.
        initExtras();
        setupViews();
        bindListeners();
        // Runs last because it builds both adapters from reasons, listener, style, maxCount and
        // photoList, and ends with the first onInputChanged call.
        initRecyclers();
        LocaleLogger.logLocaleInfo(this);
    }

    /**
     * Empty hook that runs before any view is looked up.
     */
    public void initExtras() {
    }

    /**
     * Stores the views the rest of the class reads, picks between the rating layout and the plain
     * title layout, and loads the reason list.
     */
    public void setupViews() {
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.ctl_1);
        setSubmitView((TextView) findViewById(R.id.tv_submit));
        View inputView = findViewById(R.id.et_input);
        Intrinsics.checkNotNullExpressionValue(inputView, TextDecoder.decode("FWkaZCRpDHcseS5kTlJBaQMuVHRtaTFwAXQp", "testflag"));
        setInput((EditText) inputView);
        setReasonRecycler((RecyclerView) findViewById(R.id.rv_reason));
        setPhotoRecycler((RecyclerView) findViewById(R.id.rv_photo));
        View rateView = findViewById(R.id.rateLayout);
        Intrinsics.checkNotNullExpressionValue(rateView, TextDecoder.decode("FWkaZCRpDHcseS5kWlIOdAJMUHlddSs-XFJLaRcuBmEHZThhC28cdCk=", "testflag"));
        setRateLayout((RateLayout) rateView);
        View toolbarGroup = findViewById(R.id.group_toolbar);
        View typeView = findViewById(R.id.tv_type);
        ImageView titleIcon = (ImageView) findViewById(R.id.iv_title_icon);
        Space topTitleSpace = (Space) findViewById(R.id.space_top_title);
        // Either the rating stars with the toolbar, or the title header without rating
        if (RateManager.canPromptRate(this) || (ObfuscatedStrings.enabled && DebugAddStepActivity.debugMode)) {
            // Rating branch: entered when RateManager allows a prompt, or when both static flags
            // in the second condition are true. The stars start at the value from the intent.
            getRateLayout().setVisibility(View.VISIBLE);
            RateLayout rateLayout = getRateLayout();
            int i = this.starValue;
            rateLayout.setStarValue(i);
            toolbarGroup.setVisibility(View.VISIBLE);
            titleIcon.setVisibility(View.GONE);
            topTitleSpace.setVisibility(View.GONE);
            typeView.setVisibility(View.GONE);
            getInput().setHint(getResources().getString(2131886801, TextDecoder.decode("Ng==", "testflag")));
        } else {
            // Without rating, the stars are reset to 0 and hidden, and the hint comes from a
            // different string resource.
            getRateLayout().setVisibility(View.GONE);
            RateLayout rateLayout2 = getRateLayout();
            rateLayout2.setStarValue(0);
            toolbarGroup.setVisibility(View.GONE);
            titleIcon.setVisibility(View.VISIBLE);
            topTitleSpace.setVisibility(View.VISIBLE);
            typeView.setVisibility(View.VISIBLE);
            getInput().setHint(getString(2131886621, TextDecoder.decode("Ng==", "testflag")));
            // clone copies the layout's current constraints, so applying the set back changes only
            // the title's attachment to the top-title space.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.connect(R.id.tv_title, 3, R.id.space_top_title, 4);
            constraintSet.applyTo(constraintLayout);
        }
        // Each reason starts unselected, because mask 2 in the ReasonItem constructor forces
        // selected to false. This call replaces any reasons set earlier.
        setReasons(new ReasonItem[]{new ReasonItem(getString(2131886549), false, 2, null), new ReasonItem(getString(2131886417), false, 2, null), new ReasonItem(getString(2131886878), false, 2, null), new ReasonItem(getString(2131886836), false, 2, null), new ReasonItem(getString(2131886725), false, 2, null)});
        // Clearing the debug flag here means it forces the rating layout for only one screen
        // creation.
        DebugAddStepActivity.debugMode = false;
    }

    /**
     * Wires the text, submit, close and rating events. Needs setupViews to have run, since
     * getInput and getRateLayout throw before that.
     */
    public void bindListeners() {
        getInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit reaches the hook, including the setText done while restoring saved
                // state.
                FeedbackActivity.this.onInputChanged(editable);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        // The submit and close views may be missing from the layout. A null lookup just leaves
        // them unwired.
        View submitView = getSubmitView();
        if (submitView != null) {
            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FeedbackActivity.onSubmitClicked(FeedbackActivity.this, view);
                }
            });
        }
        View iv_close = findViewById(R.id.iv_close);
        if (iv_close != null) {
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FeedbackActivity.onCloseClicked(FeedbackActivity.this, view);
                }
            });
        }
        getRateLayout().setClickListener(new RateLayout.OnRateClickListener() {
            @Override
            public void onRateClick(int i) {
                // A star click carries no text, so the hook receives null, and overrides must
                // accept a null Editable.
                FeedbackActivity.this.onInputChanged(null);
            }
        });
    }

    /**
     * Empty hook called after text edits, rating clicks, recycler setup and each photo add or
     * removal.
     */
    public void onInputChanged(Editable e) {
    }

    /**
     * Any exception thrown by the subclass's submitFeedback is printed and swallowed rather than
     * propagated.
     */
    private static final void onSubmitClicked(FeedbackActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("B2gdc1Yw", "testflag"));
        try {
            activity.submitFeedback(activity.getInput().getText().toString(), activity.getPhotoList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final void onCloseClicked(FeedbackActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("B2gdc1Yw", "testflag"));
        activity.finish();
    }

    /**
     * Builds both lists. Must run after setupViews, since it reads the stored recyclers, reasons
     * and input.
     */
    public void initRecyclers() {
        KeyboardUtils.hideKeyboard(this, getInput());
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setJustifyContent(0);
        RecyclerView recyclerView = getReasonRecycler();
        if (recyclerView != null) {
            recyclerView.setLayoutManager(flexboxLayoutManager);
        }
        RecyclerView recyclerView2 = getReasonRecycler();
        if (recyclerView2 != null) {
            // The adapter takes the current reasons array, listener and style. Later calls to
            // setReasons, setReasonClickListener or setButtonStyle do not reach this adapter.
            recyclerView2.setAdapter(new ReasonAdapter(getReasons(), getReasonListener(), getStyle()));
        }
        View photoRecycler = getPhotoRecycler();
        if (photoRecycler != null) {
            photoRecycler.setVisibility(getMaxCount() > 0 ? View.VISIBLE : View.GONE);
        }
        RecyclerView recyclerView3 = getPhotoRecycler();
        if (recyclerView3 != null) {
            recyclerView3.setLayoutManager(new LinearLayoutManager(this, 0, false));
        }
        RecyclerView recyclerView4 = getPhotoRecycler();
        if (recyclerView4 != null) {
            recyclerView4.setAdapter(new PhotoAdapter(getPhotoList(), this));
        }
        EditText editText = getInput();
        // First hook call, so a subclass can set its initial state from whatever text is already
        // present.
        onInputChanged(editText != null ? editText.getText() : null);
    }

    /**
     * Creates a temp file in the internal cache dir of the device-protected context and wraps it
     * in a FileProvider URI stored in photoUri. It then starts the resolved activity for request
     * code 1001 with that URI as an extra. If no activity resolves, no file is created. If
     * photoPath is null, the URI is null and nothing starts. Exceptions are printed, not thrown.
     */
    public final void takePhoto() {
        Context providerContext = MyFileProvider.getDeviceProtectedContext(this);
        File cacheDir = CacheFiles.getOrCreateInternalCacheDir(providerContext);
        try {
            Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4DZQNpBy4OYxNpXm4cSRJBM0U6QzJQIFUhRQ==", "testflag"));
            ComponentName componentName = intent.resolveActivity(getPackageManager());
            if (componentName != null) {
                Intrinsics.checkNotNullExpressionValue(componentName, TextDecoder.decode("AWUHbx52DEENdA52D3QWKBdhUmtTZzpNFW4EZxZyKQ==", "testflag"));
                File createTempFile = File.createTempFile(TextDecoder.decode("EGEZZQBh", "testflag"), TextDecoder.decode("XWoEZw==", "testflag"), cacheDir);
                // The photo path serves as the FileProvider authority
                String photoPath = getPhotoPath();
                // photoUri is overwritten on every call, so onActivityResult only ever adds the
                // most recent target.
                setPhotoUri(photoPath == null ? null : androidx.core.content.FileProvider.getUriForFile(this, photoPath, createTempFile));
                if (getPhotoUri() != null) {
                    intent.putExtra(TextDecoder.decode("HHUAcAd0", "testflag"), getPhotoUri());
                    intent.addFlags(2);
                    // URI grant flags on an intent also cover the URIs in its ClipData, so
                    // attaching the URI extends the grant on these older versions.
                    if (Build.VERSION.SDK_INT <= 21) {
                        intent.setClipData(ClipData.newRawUri("", getPhotoUri()));
                    }
                    startActivityForResult(intent, 1001);
                }
                // Runs even when nothing was started. It only registers the file for deletion at
                // VM exit, so the file is still there for addPhoto to read.
                createTempFile.deleteOnExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns here, before the superclass call.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 1001 is takePhoto's and uses the stored photoUri. Code 1002 reads the URI
        // from the returned intent's data, and a null intent or null URI is skipped.
        if (requestCode != 1001) {
            if (requestCode == 1002 && data != null) {
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        addPhoto(uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Uri uri2 = getPhotoUri();
            if (uri2 != null) {
                addPhoto(uri2);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the URI to a file path through UriPathUtils, then re-parses it to keep only the
     * path part. The URI is ignored when either step yields null. A kept path is appended, and
     * then the add state, the list and the hook are refreshed in that order.
     */
    public void addPhoto(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, TextDecoder.decode("BnJp", "testflag"));
        String filePath = UriPathUtils.getPath(this, uri);
        String path = filePath != null ? Uri.parse(filePath).getPath() : null;
        if (path == null) {
            return;
        }
        getPhotoList().add(path);
        // updateSubmitState needs the photo adapter, so photos can be added only after
        // initRecyclers.
        updateSubmitState();
        RecyclerView recyclerView = getPhotoRecycler();
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        EditText editText = getInput();
        onInputChanged(editText != null ? editText.getText() : null);
    }

    @Override
    public void onRemovePhoto(int position) {
        // Removes by index. A position outside photoList throws IndexOutOfBoundsException, and
        // nothing here catches it.
        getPhotoList().remove(position);
        updateSubmitState();
        RecyclerView recyclerView = getPhotoRecycler();
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        EditText editText = getInput();
        onInputChanged(editText != null ? editText.getText() : null);
    }

    /**
     * Recomputes whether PhotoAdapter offers adding another photo, and throws if the photo
     * recycler or its adapter is null. Example: maxCount 1 with no photos gives 0 < 1, so adding
     * is allowed. After one add, 1 < 1 is false.
     */
    public void updateSubmitState() {
        RecyclerView recyclerView = getPhotoRecycler();
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        Intrinsics.checkNotNull(adapter, TextDecoder.decode("HXUYbFJjCG4AbxMgBGVPYwZzRSBGb39uG25IbgZsGCAHeQRlUnAMZAFtAnQDckFzE2VBY111MXQRcktjEmwbchplFnUAbgxyQHACZAltCnQCcldvQHc-bB9pC2ddZhFlF2IVYxkuGHINbwNlSGYKZQNiUGNZbDZiWkMNbxxzEVAbbwBvIEM_QQphF3QDcg==", "testflag"));
        ((PhotoAdapter) adapter).setCanAddPhoto(getPhotoList().size() < getMaxCount());
    }

    /**
     * Runs after onCreate, so the setText below fires the TextWatcher and onInputChanged. Empty
     * saved text is skipped and the field is left as created. The list states are only stored
     * here, and onResume applies them to the layout managers.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, TextDecoder.decode("AGECZRZJB3MaYQljA1MbYRNl", "testflag"));
        super.onRestoreInstanceState(savedInstanceState);
        try {
            String string = savedInstanceState.getString(KEY_INPUT_TEXT);
            if (string != null && string.length() > 0) {
                EditText editText = getInput();
                if (editText != null) {
                    editText.setText(string);
                }
            }
            setReasonState(savedInstanceState.getParcelable(KEY_REASON_STATE));
            setPhotoState(savedInstanceState.getParcelable(KEY_PHOTO_STATE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies any held list state on every resume, not only after recreation, because the fields
     * stay set once a save has happened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Parcelable reasonState = getReasonState();
        if (reasonState != null) {
            RecyclerView recyclerView = getReasonRecycler();
            RecyclerView.LayoutManager layoutManager = recyclerView == null ? null : recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.onRestoreInstanceState(reasonState);
            }
        }
        Parcelable photoState = getPhotoState();
        if (photoState != null) {
            RecyclerView recyclerView2 = getPhotoRecycler();
            RecyclerView.LayoutManager layoutManager2 = recyclerView2 == null ? null : recyclerView2.getLayoutManager();
            if (layoutManager2 != null) {
                layoutManager2.onRestoreInstanceState(photoState);
            }
        }
    }

    /**
     * Besides writing the Bundle, this also keeps both layout states in the fields, which the next
     * onResume reapplies.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, TextDecoder.decode("HHUAUwZhHWU=", "testflag"));
        super.onSaveInstanceState(outState);
        try {
            EditText editText = getInput();
            if (editText != null) {
                outState.putString(KEY_INPUT_TEXT, editText.getText().toString());
            }
            RecyclerView recyclerView = getReasonRecycler();
            RecyclerView.LayoutManager layoutManager = recyclerView == null ? null : recyclerView.getLayoutManager();
            setReasonState(layoutManager == null ? null : layoutManager.onSaveInstanceState());
            outState.putParcelable(KEY_REASON_STATE, getReasonState());
            RecyclerView recyclerView2 = getPhotoRecycler();
            RecyclerView.LayoutManager layoutManager2 = recyclerView2 == null ? null : recyclerView2.getLayoutManager();
            setPhotoState(layoutManager2 != null ? layoutManager2.onSaveInstanceState() : null);
            outState.putParcelable(KEY_PHOTO_STATE, getPhotoState());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getThreshold() {
        return this.threshold;
    }

    /**
     * takePhoto starts nothing until this is set.
     */
    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return this.photoPath;
    }

    public void setReasonState(Parcelable reasonState) {
        this.reasonState = reasonState;
    }

    public Parcelable getReasonState() {
        return this.reasonState;
    }

    public void setPhotoState(Parcelable photoState) {
        this.photoState = photoState;
    }

    public Parcelable getPhotoState() {
        return this.photoState;
    }

    public void setReasonRecycler(RecyclerView recyclerView) {
        this.reasonRecycler = recyclerView;
    }

    public RecyclerView getReasonRecycler() {
        return this.reasonRecycler;
    }

    public void setPhotoRecycler(RecyclerView recyclerView) {
        this.photoRecycler = recyclerView;
    }

    public RecyclerView getPhotoRecycler() {
        return this.photoRecycler;
    }

    /**
     * Returns the field itself rather than a copy, so submitFeedback receives this same list
     * object.
     */
    public ArrayList<String> getPhotoList() {
        return this.photoList;
    }

    /**
     * Affects only adapters built afterwards. setupViews calls it before initRecyclers runs.
     */
    public void setReasons(ReasonItem[] reasonItemArr) {
        Intrinsics.checkNotNullParameter(reasonItemArr, TextDecoder.decode("T3MRdF8_Pg==", "testflag"));
        this.reasons = reasonItemArr;
    }

    public ReasonItem[] getReasons() {
        return this.reasons;
    }

    public void setButtonStyle(ButtonStyle buttonStyle) {
        Intrinsics.checkNotNullParameter(buttonStyle, TextDecoder.decode("T3MRdF8_Pg==", "testflag"));
        this.style = buttonStyle;
    }

    public ButtonStyle getStyle() {
        return this.style;
    }

    /**
     * Takes effect at the next initRecyclers or updateSubmitState.
     */
    public void setMaxCount(int i) {
        this.maxCount = i;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public void setReasonClickListener(ReasonAdapter.OnReasonClickListener onReasonClickListener) {
        this.reasonListener = onReasonClickListener;
    }

    public ReasonAdapter.OnReasonClickListener getReasonListener() {
        return this.reasonListener;
    }

    public void setSubmitView(TextView textView) {
        this.submitView = textView;
    }

    public TextView getSubmitView() {
        return this.submitView;
    }

    public void setPhotoUri(Uri uri) {
        this.photoUri = uri;
    }

    public Uri getPhotoUri() {
        return this.photoUri;
    }

    /**
     * Shows FeedbackDialog with getThreshold() and routes its confirm and cancel callbacks to the
     * two hooks below. Failures while creating or showing the dialog are printed.
     */
    @Override
    public void showRateDialog() {
        try {
            FeedbackDialog dialog = FeedbackDialog.Companion.newInstance(getThreshold(), new FeedbackDialog.Callback() {
                @Override
                public void onConfirm() {
                    FeedbackActivity.this.onDialogConfirm();
                }

                @Override
                public void onCancel() {
                    FeedbackActivity.this.onDialogCancel();
                }
            });
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, TextDecoder.decode("AHUEcB1yHUYcYQBtA24bTQZuUGdXcg==", "testflag"));
            dialog.show(supportFragmentManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void onDialogConfirm() {
    }

    public void onDialogCancel() {
    }

    /**
     * Called on each submit click with the current text and the photo path list. Anything it
     * throws is caught by onSubmitClicked.
     */
    public abstract void submitFeedback(String content, List<String> photos);
}
