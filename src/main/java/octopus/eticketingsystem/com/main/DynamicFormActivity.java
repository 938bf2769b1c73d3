package octopus.eticketingsystem.com.main;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import life.knowledge4.videotrimmer.utils.FileUtils;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.databinding.ActivityDynamicFormBinding;
import octopus.eticketingsystem.com.main.AddNotes.AddNote;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Controller for one form screen; it is also the click listener for the submit button and the
 * toolbar back arrow, and onClick tells them apart by view id.
 */
public class DynamicFormActivity extends AppCompatActivity implements View.OnClickListener {
    private final int FILE_SELECT_CODE = 101;
    /**
     * Request code for SignatureActivity; it differs from CAMERA (1) and GALLERY (2) so
     * onActivityResult can route each result to the right branch.
     */
    private final int SIGN = 102;
    private Activity activity;
    private ActivityDynamicFormBinding binding;
    private StoreUserData storeUserData;
    /**
     * The file row whose picker is open. Only addFile's click listener sets it, and show2ndFileBox
     * reads tvValue2 from it, so a pick started from the second box still refers to the same row.
     */
    private View mainView;
    /**
     * The value TextView that receives the picked file path as both its text and its tag; set just
     * before openDialogSelection, from either the first or the second file box of a row.
     */
    private TextView fileStoreTextView = null;
    /**
     * The signature image that was tapped last; the SIGN result is loaded into it, and its sibling
     * tvLabel is tagged with the saved path for validate to read.
     */
    private ImageView signatureImage = null;
    /**
     * Top-level question array from the server. It stays null until getFormQues succeeds, and
     * onClick does nothing on submit while it is null or empty.
     */
    private JSONArray jsonQueList = null;
    /**
     * Multipart parts collected by validate and optionValidate, then sent as-is by callSubmitForm.
     * validate clears it first, so parts from an earlier, failed attempt never go out.
     */
    private ArrayList<MultipartBody.Part> answerMap = new ArrayList<>();
    /**
     * Comma-terminated list of required question ids, for example "4,7," after two required
     * questions; callSubmitForm drops the last comma before sending "4,7".
     */
    private String requiredQueIds = "";
    /**
     * Comma-terminated ids of questions that contributed a file or signature part, built and
     * trimmed the same way as requiredQueIds.
     */
    private String attachmentQuestionIds = "";

    /**
     * Sets up the bound layout and starts loading the questions; rows appear later, in the network
     * callback, not during onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding's tableLayout is the root container for top-level rows, and its class name
        // forms the prefix of every top-level row tag.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_dynamic_form);
        activity = this;
        binding.toolbar.title.setText(getIntent().getStringExtra("formTitle"));
        // storeUserData must exist before getFormQues, which reads the client key from it.
        storeUserData = new StoreUserData(activity);

        // Asynchronous: the submit button is live before any row exists, which onClick covers by
        // checking jsonQueList.
        getFormQues();

        binding.btnSubmit.setOnClickListener(this);
        binding.toolbar.backarrow.setOnClickListener(this);

        // A touch on the scroll area takes focus away from any focused EditText; returning false
        // leaves the touch unconsumed so scrolling still works.
        binding.scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                View view = getCurrentFocus();
                if (view != null && view instanceof EditText) {
                    view.clearFocus();
                }
                return false;
            }
        });
    }

    /**
     * Spacer between rows, full width and _10sdp high. It has no tag, so it never affects the tag
     * lookups, which go by tag rather than by child position.
     */
    public void addBlankRow(ViewGroup rootView) {
        View fake = new View(activity);
        int dimensionPixelSize = (int) getResources().getDimension(R.dimen._10sdp);
        fake.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimensionPixelSize));
        rootView.addView(fake);
    }

    /*TextBox*/
    public void addTextbox(ViewGroup rootView, String label, int isRequired, final int addingPosition) {
        // Single-line input row. The addingPosition argument must be the question's index in its
        // JSON array, because validate rebuilds the row tag from that index.
        View textBoxView = View.inflate(this, R.layout.textboxview, null);
        TextView textView = (TextView) textBoxView.findViewById(R.id.tvLabel);
        textView.setText(label);
        final EditText editText = (EditText) textBoxView.findViewById(R.id.editText);
        editText.setMaxLines(1);
        editText.setSingleLine(true);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors non-empty text into the EditText's tag; clearing the box leaves the last
                // non-empty text there. validate reads getText, not this tag.
                if (s != null && s.length() > 0)
                    editText.setTag(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Log.d(getClass().getSimpleName(), "addTextbox: " + rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition + "_" + label);
        // Row tag of the form "<container class name>_tableRow_<index>"; for index 3 in a
        // LinearLayout container it reads "LinearLayout_tableRow_3".
        textBoxView.setTag(rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        rootView.addView(textBoxView);
        addBlankRow(rootView);
    }

    /*Date Picker*/
    public void addDate(ViewGroup rootView, String label, final int addingPosition) {
        // Date row. The value starts as today, shown as yyyy-MM-dd, with the current time in
        // milliseconds as its tag.
        View dateView = View.inflate(this, R.layout.text_view, null);
        TextView labelView = (TextView) dateView.findViewById(R.id.tvLabel);
        labelView.setText(label);
        TextView valueView = (TextView) dateView.findViewById(R.id.tvValue);
        // The tag is a Long of epoch milliseconds; selectDate parses tag.toString() back to seed
        // the picker on the chosen day.
        valueView.setTag(Calendar.getInstance().getTimeInMillis());
        valueView.setText(getDate(Calendar.getInstance().getTimeInMillis()));

        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false means only a date is chosen; the text stays a plain date.
                selectDate(false, (TextView) v);
            }
        });

        Log.d(getClass().getSimpleName(), "addTextbox: " + rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition + "_" + label);
        // Tagged the same way as the other rows so validate can find tvValue by question index.
        dateView.setTag(rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        rootView.addView(dateView);
        addBlankRow(rootView);
    }

    /*Date Time Picker*/
    public void addDateTime(ViewGroup rootView, String label, final int addingPosition) {
        // Date-time row; the text starts as "yyyy-MM-dd HH:mm" with the current time, and validate
        // appends ":00" before sending.
        View dateView = View.inflate(this, R.layout.text_view, null);
        TextView labelView = (TextView) dateView.findViewById(R.id.tvLabel);
        labelView.setText(label);
        TextView valueView = (TextView) dateView.findViewById(R.id.tvValue);
        valueView.setTag(Calendar.getInstance().getTimeInMillis());
        valueView.setText(getDate(Calendar.getInstance().getTimeInMillis()) + " " +
                getTime(Calendar.getInstance().getTimeInMillis()));

        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true makes the date picker chain into the time picker, which rewrites the whole
                // text as date plus time.
                selectDate(true, (TextView) v);
            }
        });

        Log.d(getClass().getSimpleName(), "addTextbox: " + rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition + "_" + label);
        dateView.setTag(rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        rootView.addView(dateView);
        addBlankRow(rootView);
    }

    /*Time Picker*/
    public void addTime(ViewGroup rootView, String label, final int addingPosition) {
        // Time-only row showing HH:mm; the tag again holds milliseconds so the picker opens at the
        // stored time.
        View dateView = View.inflate(this, R.layout.text_view, null);
        TextView labelView = (TextView) dateView.findViewById(R.id.tvLabel);
        labelView.setText(label);
        TextView valueView = (TextView) dateView.findViewById(R.id.tvValue);
        valueView.setTag(Calendar.getInstance().getTimeInMillis());
        valueView.setText(getTime(Calendar.getInstance().getTimeInMillis()));

        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false flag means the time picker writes only "hour:minutes" into the text.
                selectTime(false, (TextView) v);
            }
        });

        Log.d(getClass().getSimpleName(), "addTextbox: " + rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition + "_" + label);
        dateView.setTag(rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        rootView.addView(dateView);
        addBlankRow(rootView);
    }

    /*Header*/
    public void addHeader(ViewGroup rootView, String label) {
        // Read-only heading. It gets no row tag because validate never reads it; a Header question
        // only produces the answer "1" when it is marked required.
        View textBoxView = View.inflate(this, R.layout.text_header, null);
        TextView textView = (TextView) textBoxView.findViewById(R.id.tvLabel);
        textView.setText(label);
        rootView.addView(textBoxView);
        addBlankRow(rootView);
    }

    /*File*/
    public void addFile(ViewGroup rootView, String label, final int addingPosition) {
        // File row. tvValue holds the first picked path and tvValue2, shown by show2ndFileBox
        // after a pick, holds an optional second one.
        final View view = View.inflate(this, R.layout.text_view, null);
        TextView labelView = (TextView) view.findViewById(R.id.tvLabel);
        labelView.setText(label);
        final TextView valueView = (TextView) view.findViewById(R.id.tvValue);
        valueView.setTag(null);
        // The literal "Attach Photo" marks an empty slot: validate compares the text to this exact
        // string, so both places must change together.
        valueView.setText("Attach Photo");
        // ContextCompat.getColor is used from API 23 on; older versions take the
        // Resources.getColor path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            valueView.setTextColor(ContextCompat.getColor(activity, R.color.text_blue));
        else valueView.setTextColor(getResources().getColor(R.color.text_blue));

        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops text focus before leaving for the picker.
                if (activity.getCurrentFocus() != null) activity.getCurrentFocus().clearFocus();
                // Remember the row and the tapped TextView so onActivityResult knows where the
                // chosen path goes.
                mainView = view;
                fileStoreTextView = (TextView) v;
                openDialogSelection();
            }
        });

        Log.d(getClass().getSimpleName(), "addTextbox: " + rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition + "_" + label);
        view.setTag(rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        rootView.addView(view);
        addBlankRow(rootView);
    }

    /*Signature*/
    public void addSignature(ViewGroup rootView, String label, final int addingPosition) {
        // Signature row. The saved image path ends up as the tag of this row's tvLabel, which
        // validate reads; unlike other rows, no spacer is added after it.
        View view = View.inflate(this, R.layout.layout_signature, null);
        TextView labelView = (TextView) view.findViewById(R.id.tvLabel);
        labelView.setText(label);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);

        Log.d(getClass().getSimpleName(), "addTextbox: " + rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        view.setTag(rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener's view is the ImageView itself; it is kept so the SIGN result can
                // find its parent and load the image into it.
                signatureImage = (ImageView) view;
                Intent intent = new Intent(activity, SignatureActivity.class);
                // Passes the signer's stored person name to SignatureActivity under the extra
                // "name".
                intent.putExtra("name", storeUserData.getString(TagName.PERSON_NAME_Str));
                startActivityForResult(intent, SIGN);
            }
        });
        rootView.addView(view);
    }

    /*TextArea*/
    public void addTextArea(ViewGroup rootView, String label, final int addingPosition) {
        // Multi-line variant of the text box using the same textboxview layout; validate treats
        // TextBox and TextArea alike.
        View textBoxView = View.inflate(this, R.layout.textboxview, null);
        TextView textView = (TextView) textBoxView.findViewById(R.id.tvLabel);
        textView.setText(label);
        final EditText editText = (EditText) textBoxView.findViewById(R.id.editText);
        // Up to two lines are shown; the single-line mode of addTextbox is not set here.
        editText.setMaxLines(2);

        Log.d(getClass().getSimpleName(), "addTextbox: " + rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition + "_" + label);
        textBoxView.setTag(rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same tag mirroring as addTextbox; validate reads the text itself.
                if (s != null && s.length() > 0)
                    editText.setTag(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rootView.addView(textBoxView);
        addBlankRow(rootView);
    }

    /*CheckBox*/
    public void addCheckBoxes(ViewGroup rootView, String label, ArrayList<String> options, ArrayList<String> optionCondition, final int addingPosition) throws Exception {
        // Check box row. One CheckBox per option is added to linCheck in list order, which is the
        // order addOptionCondition relies on when it pairs index i with optionCondition entry i.
        View textBoxView = View.inflate(this, R.layout.checkboxview, null);
        TextView textView = (TextView) textBoxView.findViewById(R.id.tvLabel);
        textView.setText(label);
        for (int i = 0, len = options.size(); i < len; i++)
            createCheckbox(options.get(i), textBoxView);

        Log.d(getClass().getSimpleName(), "addTextbox: " + rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition + "_" + label);
        // Tagged before addOptionCondition runs so the row is findable by validate whether or not
        // it has nested containers.
        textBoxView.setTag(rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        rootView.addView(textBoxView);
        // Runs after the row is attached; it wires toggle listeners and adds one hidden container
        // per conditioned option into this row's optionsLayout.
        addOptionCondition(options, optionCondition, textBoxView);
    }

    /*Condition*/
    public void addOptionCondition(final ArrayList<String> options, final ArrayList<String> optionCondition, final View bind_View) throws Exception {

        // optionCondition was filled in the same key order as options. Index conIndex therefore
        // refers to the same option in both lists, and to the button at that index in linCheck
        // (radioGrp for a radio row); a select box row has its one Spinner there.
        // When the question has no option_conditions the list is empty, and no listener or
        // container is added.
        for (int conIndex = 0, len = optionCondition.size(); conIndex < len; conIndex++) {
            // An empty string is what optString gives for an option key without a condition, and
            // it is treated as no condition.
            String condition = optionCondition.get(conIndex);
            if (condition.length() == 0)
                condition = null;
            final String answer = options.get(conIndex);
            if (condition != null) {
                // Check box rows keep their buttons in linCheck; radio rows keep them in radioGrp,
                // which replaces linCheck when present.
                LinearLayout linCheck = (LinearLayout) bind_View.findViewById(R.id.linCheck);
                if (bind_View.findViewById(R.id.radioGrp) != null) linCheck = (LinearLayout) bind_View.findViewById(R.id.radioGrp);
                // Buttons are matched to conditions by child index, so the button at conIndex
                // belongs to options.get(conIndex).
                if (linCheck.getChildAt(conIndex) instanceof CheckBox || linCheck.getChildAt(conIndex) instanceof RadioButton) {
                    final CompoundButton checkBox = (CompoundButton) linCheck.getChildAt(conIndex);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Derives the container tag from the button text with spaces turned
                            // into underscores, for example "Other option" becomes "Other_option",
                            // matching the tag set on the container below.
                            String tag = checkBox.getText().toString().replace(" ", "_");
                            // Three levels up from the button is taken as the row view that holds
                            // optionsLayout; this depends on the nesting in the checkboxview and
                            // radiogroupview layouts.
                            LinearLayout parent = (LinearLayout) checkBox.getParent().getParent().getParent();

                            if (parent.findViewWithTag(tag) != null) {
                                View view = parent.findViewWithTag(tag);
                                // Toggles rather than following isChecked: each change flips the
                                // container. For radio buttons, unchecking the old choice also
                                // fires, which hides that option's container. isShown also turns
                                // false when an ancestor is hidden.
                                if (view.isShown()) view.setVisibility(View.GONE);
                                else view.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else if (linCheck.getChildAt(0) instanceof Spinner) {
                    // For a select box the listener is set again for each conditioned option;
                    // every copy does the same thing, so the last one set is the one that runs.
                    final Spinner spinner = (Spinner) linCheck.getChildAt(0);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Keeps the selected item as the spinner's tag; validate reads
                            // getSelectedItem directly.
                            spinner.setTag(spinner.getSelectedItem());
                            Log.d(getClass().getSimpleName(), "onItemSelected: === ");
                            LinearLayout parent_lin = (LinearLayout) spinner.getParent().getParent().getParent();

                            LinearLayout optionsLayout = (LinearLayout) parent_lin.findViewById(R.id.optionsLayout);
                            // Moves focus to the row's label, which is an EditText in the spinner
                            // layout, away from any text input.
                            parent_lin.findViewById(R.id.tvLabel).requestFocus();
                            // Each child of optionsLayout must have a non-null tag; the only views
                            // added there are the tagged containers built below.
                            for (int childIndex = 0; childIndex < optionsLayout.getChildCount(); childIndex++) {
                                // Only conditioned options have a container, so the one shown is
                                // found by its tag (the selected text); every other child is hidden.
                                if (optionsLayout.getChildAt(childIndex).getTag().equals(spinner.getSelectedItem().toString().replace(" ", "_"))) optionsLayout.getChildAt(childIndex).setVisibility(View.VISIBLE);
                                else optionsLayout.getChildAt(childIndex).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                // optString on a JSON array value yields its JSON text, so the condition is parsed
                // back into the array of nested question objects.
                JSONArray jsonArray = new JSONArray(condition);
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Container tag is the option text with spaces replaced; optionValidate finds the
                // container again with the same transformation.
                linearLayout.setTag(answer.replace(" ", "_"));
                // Hidden until its option is checked or selected.
                linearLayout.setVisibility(View.GONE);

                for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++) {
                    JSONObject mainObject = jsonArray.getJSONObject(jsonIndex);
                    // Nested questions go through setFormData with their index inside this array,
                    // so their tags use the container's class name and restart at 0;
                    // optionValidate therefore searches only direct children with rowWithTag.
                    setFormData(linearLayout, mainObject, Integer.parseInt(mainObject.getString(TagName.field_type_Str)), jsonIndex);
                }
                ViewGroup optionsLayout = (ViewGroup) bind_View.findViewById(R.id.optionsLayout);
                optionsLayout.addView(linearLayout, params);
            } else {
                // An option without a condition adds a spacer to the top-level table, after
                // whatever rows it holds at that moment.
                addBlankRow(binding.tableLayout);
            }
        }
    }

    /*RadioButton*/
    public void addRadioGroup(ViewGroup rootView, String label, ArrayList<String> checkBoxList, ArrayList<String> optionCondition, final int addingPosition) throws Exception {
        // Radio row; buttons go into radioGrp, a RadioGroup, which gives them mutual exclusion and
        // generated ids for getCheckedRadioButtonId.
        View textBoxView = View.inflate(this, R.layout.radiogroupview, null);
        TextView textView = (TextView) textBoxView.findViewById(R.id.tvLabel);
        textView.setText(label);
        for (int i = 0, len = checkBoxList.size(); i < len; i++) {
            createRadioButton(checkBoxList.get(i), textBoxView);
        }
        // The index tag lets validate find radioGrp again from the question's array position.
        Log.d(getClass().getSimpleName(), "addTextbox: " + rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition + "_" + label);
        textBoxView.setTag(rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        rootView.addView(textBoxView);
        // Same condition wiring as for check boxes, using radioGrp as the button container.
        addOptionCondition(checkBoxList, optionCondition, textBoxView);
    }

    /*Spinner*/
    public void addSpinner(ViewGroup rootView, String label, ArrayList<String> spinnerList, final int addingPosition, ArrayList<String> optionCondition) throws Exception {
        View textBoxView = View.inflate(this, R.layout.spinnerview, null);
        // In the spinner layout the label view is an EditText.
        EditText textView = (EditText) textBoxView.findViewById(R.id.tvLabel);
        textView.setText(label);
        // Adapter items are the option texts in key iteration order; validate maps the selected
        // text back to its key.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.layout_spinner_item, spinnerList);
        Spinner spinner = (Spinner) textBoxView.findViewById(R.id.spinner);
        spinner.setAdapter(adapter);

        Log.d(getClass().getSimpleName(), "addTextbox: " + rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition + "_" + label);
        // Tagged so validate can reach the Spinner and its optionsLayout by question index.
        textBoxView.setTag(rootView.getClass().getSimpleName() + "_tableRow_" + addingPosition);
        rootView.addView(textBoxView);
        addOptionCondition(spinnerList, optionCondition, textBoxView);
    }

    /**
     * Adds one check box to the row's linCheck; validate casts every linCheck child to CheckBox,
     * so nothing else may be added there.
     */
    private void createCheckbox(String textString, View bind_view) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(textString);
        checkBox.setTextColor(getResources().getColor(R.color.colorBlack));
        LinearLayout linearLayout = (LinearLayout) bind_view.findViewById(R.id.linCheck);
        linearLayout.addView(checkBox);
    }

    /**
     * RadioGroup extends LinearLayout, so the cast to LinearLayout works; adding the button to the
     * group is what makes it part of the exclusive selection.
     */
    private void createRadioButton(String textString, View bind_view) {
        RadioButton radioButton = new RadioButton(this);
        radioButton.setText(textString);
        radioButton.setTextColor(getResources().getColor(R.color.colorBlack));
        LinearLayout radioGroup = (LinearLayout) bind_view.findViewById(R.id.radioGrp);
        radioGroup.addView(radioButton);
    }


    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the default time zone, the format the server
     * receives for Date answers.
     */
    private String getDate(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar myCal = Calendar.getInstance();
        myCal.setTimeInMillis(timeStamp);
        return sdf.format(myCal.getTime());
    }

    /**
     * Formats a time as HH:mm on the 24-hour clock, for example 14:05.
     */
    private String getTime(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Calendar myCal = Calendar.getInstance();
        return sdf.format(myCal.getTime());
    }

    /*Select Date*/
    private void selectDate(final boolean isTimeRequired, final TextView textView) {
        // Opens the picker on the date stored in the tag; a tag that is not a number is logged and
        // the picker opens on today.
        Calendar myCalendar = Calendar.getInstance();
        try {
            if (textView.getTag() != null)
                myCalendar.setTimeInMillis(Long.valueOf(textView.getTag().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int mMonth, int dayOfMonth) {
                // Month from the picker is zero-based, so +1; values are not zero-padded, so
                // January 5 shows as year-1-5.
                textView.setText(year + "-" + (mMonth + 1) + "-" + dayOfMonth);
                // Starts from the current moment and replaces year, month and day, so the time of
                // day in the stored millis is the current time until a time is chosen.
                Calendar selectedCal = Calendar.getInstance();
                selectedCal.set(Calendar.YEAR, year);
                selectedCal.set(Calendar.MONTH, mMonth);
                selectedCal.set(Calendar.DATE, dayOfMonth);
                textView.setTag(selectedCal.getTimeInMillis());
                // For date-time rows the time picker opens next and, seeing the new tag, prefixes
                // the date it stores.
                if (isTimeRequired) selectTime(true, textView);
            }
        };
        DatePickerDialog mDatePicker;
        mDatePicker = new DatePickerDialog(activity, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

        mDatePicker.show();
    }

    /*Select Time*/
    private void selectTime(final boolean isDateRequired, final TextView btnTime) {
        // Seeds the time picker from the tag the same way selectDate does, falling back to the
        // current time.
        Calendar myCalendar = Calendar.getInstance();
        try {
            if (btnTime.getTag() != null)
                myCalendar.setTimeInMillis(Long.valueOf(btnTime.getTag().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minutes) {
                // Time text is unpadded, so 9 hours and 5 minutes shows "9:5", and validate later
                // sends "9:5:00".
                btnTime.setText(hour + ":" + minutes);
                Calendar selectedCal = Calendar.getInstance();
                // The tag holds the date chosen earlier; reading it here keeps that date while the
                // time is replaced.
                if (btnTime.getTag() != null) {
                    selectedCal.setTimeInMillis(Long.valueOf(btnTime.getTag().toString()));

                    // Date-time rows get the full "year-month-day hour:minutes" text, built from
                    // the tag's date and the new time.
                    if (isDateRequired)
                        btnTime.setText(selectedCal.get(Calendar.YEAR) + "-" + (selectedCal.get(Calendar.MONTH) + 1) + "-" + selectedCal.get(Calendar.DAY_OF_MONTH) + " " + hour + ":" + minutes);
                }

                // the picker reports the hour in 24-hour form
                selectedCal.set(Calendar.HOUR_OF_DAY, hour);
                selectedCal.set(Calendar.MINUTE, minutes);

                // Stores the combined date and time so a later reopen starts from it.
                btnTime.setTag(selectedCal.getTimeInMillis());
            }
        };

        // The false argument only selects a 12-hour dial; onTimeSet still reports hours 0 to 23.
        TimePickerDialog dialog = new TimePickerDialog(activity, time, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), false);
        dialog.show();
    }


    /**
     * Walks the top-level questions in array order and stops at the first failure with an alert.
     * Row lookup depends on each row's tag index equalling the question's position, as setFormData
     * assigned it. Throws JSONException for malformed entries; a non-numeric field_type or
     * required raises NumberFormatException, which onClick catches.
     */
    public boolean validate(JSONArray mainArray) throws JSONException, IOException {
        // Resets all three outputs so repeated submits start from scratch.
        answerMap.clear();
        requiredQueIds = "";
        attachmentQuestionIds = "";
        String answerStr;
        for (int position = 0, len = mainArray.length(); position < len; position++) {
            JSONObject jsonObject = mainArray.getJSONObject(position);

            int field_type = Integer.parseInt(jsonObject.getString(TagName.field_type_Str));
            int isRequired = Integer.parseInt(jsonObject.getString(TagName.required_Str));
            String question_id = jsonObject.getString(TagName.question_id_Str);
            String question = jsonObject.getString(TagName.question_Str);
            // A required id is recorded before the answer is checked; on a failed check the list
            // is rebuilt on the next attempt anyway.
            if (isRequired == 1)
                requiredQueIds += question_id + ",";
            switch (field_type) {
                case FIELD_TYPE.TextBox:
                case FIELD_TYPE.TextArea:
                    // Rebuilds the tag that addTextbox or addTextArea set for this position and
                    // finds the row under tableLayout.
                    View currentLayout = binding.tableLayout.findViewWithTag(binding.tableLayout.getClass().getSimpleName() + "_tableRow_" + position);
                    EditText editText = (EditText) currentLayout.findViewById(R.id.editText);


                    answerStr = editText.getText().toString();
                    // Whitespace-only input counts as empty for required fields; the untrimmed
                    // text is what gets sent.
                    if (isRequired == 1 && answerStr.trim().length() == 0) {
                        showValidate("Please fill " + question);
                        return false;
                    } else setAnswers(TagName.answer_Str + question_id, answerStr);
                    break;
                case FIELD_TYPE.SelectBox:
                    View linearLayout = binding.tableLayout.findViewWithTag(binding.tableLayout.getClass().getSimpleName() + "_tableRow_" + position);
                    Spinner spinner = (Spinner) linearLayout.findViewById(R.id.spinner);
                    // options maps stored keys to display text; the answer is the key whose text
                    // equals the selection, for example {"3":"Yes"} with "Yes" selected sends
                    // answer_12=3. If two keys share a text, the first in iteration order wins.
                    JSONObject optionObject = jsonObject.optJSONObject(TagName.options_Str);
                    Iterator<String> selectBoxIterator = optionObject.keys();

                    JSONObject optionConditionForSpinner = jsonObject.optJSONObject(TagName.option_conditions_Str);
                    // Only the required branch descends into the selected option's nested
                    // questions; an optional select box sends its key alone.
                    if (isRequired == 1) {
                        while (selectBoxIterator.hasNext()) {
                            String dbKey = selectBoxIterator.next();
                            if (optionObject.getString(dbKey).equals(spinner.getSelectedItem().toString())) {
                                setAnswers(TagName.answer_Str + question_id, dbKey);

                                if (optionConditionForSpinner != null) {
                                    // The nested question array for the selected key, if that
                                    // option has one.
                                    JSONArray jsonArray = optionConditionForSpinner.optJSONArray(dbKey);
                                    if (jsonArray != null) {
                                        ViewGroup optionsLayout = (ViewGroup) linearLayout.findViewById(R.id.optionsLayout);
                                        // Nested answers are appended to the same answerMap; a
                                        // failure inside aborts the whole validation.
                                        if (!optionValidate(jsonArray, optionsLayout, spinner.getSelectedItem().toString()))
                                            return false;
                                    }
                                }
                                break;
                            }
                        }

                    }
                    //Not Required
                    else {
                        // Optional select box: the key of the selected text is sent, nothing else.
                        while (selectBoxIterator.hasNext()) {
                            String dbKey = selectBoxIterator.next();
                            if (optionObject.getString(dbKey).equals(spinner.getSelectedItem().toString())) {
                                setAnswers(TagName.answer_Str + question_id, dbKey);
                                break;
                            }
                        }
                    }
                    break;
                case FIELD_TYPE.RadioBox:
                    View currentLayout1 = binding.tableLayout.findViewWithTag(binding.tableLayout.getClass().getSimpleName() + "_tableRow_" + position);
                    RadioGroup radioGroup = (RadioGroup) currentLayout1.findViewById(R.id.radioGrp);
                    // -1 means no button in the group is checked.
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id == -1 && isRequired == 1) {
                        showValidate("Please select " + question);
                        return false;
                    } else if (id != -1 && isRequired == 1) {
                        // The checked button is looked up by the id the RadioGroup assigned; its
                        // text is mapped back to a key as for the select box.
                        RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);

                        JSONObject mainOptionDetails = jsonObject.optJSONObject(TagName.options_Str);
                        Iterator<String> optionIterator = mainOptionDetails.keys();
                        JSONObject optionConditionForRadio = jsonObject.optJSONObject(TagName.option_conditions_Str);
                        while (optionIterator.hasNext()) {
                            String dbKey = optionIterator.next();
                            if (mainOptionDetails.getString(dbKey).equals(radioButton.getText().toString())) {
                                setAnswers(TagName.answer_Str + question_id, dbKey);

                                // Only a required radio question validates the nested questions of
                                // its chosen option.
                                if (optionConditionForRadio != null) {
                                    JSONArray jsonArray = optionConditionForRadio.optJSONArray(dbKey);
                                    if (jsonArray != null) {
                                        ViewGroup optionsLayout = (ViewGroup) currentLayout1.findViewById(R.id.optionsLayout);
                                        if (!optionValidate(jsonArray, optionsLayout, radioButton.getText().toString()))
                                            return false;
                                    }
                                }
                                break;
                            }
                        }
                    } //Not Required
                    else if (id != -1 && isRequired == 0) {
                        // Optional radio with a choice sends the chosen key without visiting
                        // nested questions.
                        RadioButton radioButton1 = (RadioButton) radioGroup.findViewById(id);

                        JSONObject mainOptionDetails = jsonObject.optJSONObject(TagName.options_Str);
                        Iterator<String> optionIterator = mainOptionDetails.keys();
                        while (optionIterator.hasNext()) {
                            String dbKey = optionIterator.next();
                            if (mainOptionDetails.getString(dbKey).equals(radioButton1.getText().toString())) {
                                setAnswers(TagName.answer_Str + question_id, dbKey);
                                break;
                            }
                        }
                    } else {
                        // Optional radio with nothing chosen still sends the part, with an empty
                        // value.
                        setAnswers(TagName.answer_Str + question_id, "");
                    }
                    break;
                case FIELD_TYPE.CheckBox:
                    View currentLayout2 = binding.tableLayout.findViewWithTag(binding.tableLayout.getClass().getSimpleName() + "_tableRow_" + position);
                    // Check boxes sit in linCheck in option order; each one is matched to an
                    // option key by its text.
                    LinearLayout linlayout = (LinearLayout) currentLayout2.findViewById(R.id.linCheck);
                    JSONObject keyObjects = jsonObject.optJSONObject(TagName.options_Str);
                    // Keys are walked in the options object's order, so parts appear in that
                    // order.
                    Iterator<String> keyIterator = keyObjects.keys();
                    String dbAnswerKey;
                    //Required
                    JSONObject optionConditionForCheckbox = jsonObject.optJSONObject(TagName.option_conditions_Str);
                    // Every checked box adds its own "answer_<id>[]" part, so two ticked boxes
                    // give two parts with the same name, which the server receives as an array.
                    if (isRequired == 1) {
                        // Stays true until at least one checked box matches an option.
                        boolean isCheckedAnswer = true;
                        while (keyIterator.hasNext()) {
                            dbAnswerKey = keyIterator.next();
                            for (int i = 0; i < linlayout.getChildCount(); i++) {
                                View view = linlayout.getChildAt(i);
                                CheckBox checkBox = (CheckBox) view;
                                if (keyObjects.getString(dbAnswerKey).equals(checkBox.getText().toString())
                                        && checkBox.isChecked()) {
                                    setAnswers(TagName.answer_Str + question_id + "[]", dbAnswerKey);
                                    isCheckedAnswer = false;

                                    // Each checked option with a condition has its nested
                                    // questions validated in turn; any failure stops everything.
                                    if (optionConditionForCheckbox != null) {
                                        JSONArray jsonArray = optionConditionForCheckbox.optJSONArray(dbAnswerKey);
                                        if (jsonArray != null) {
                                            ViewGroup optionsLayout = (ViewGroup) currentLayout2.findViewById(R.id.optionsLayout);
                                            if (!optionValidate(jsonArray, optionsLayout, checkBox.getText().toString()))
                                                return false;
                                        }
                                    }
                                    // One match per key is enough; the inner loop moves on to the
                                    // next option key.
                                    break;
                                }
                            }
                        }
                        // Required and nothing ticked: the user is told and nothing is sent.
                        if (isCheckedAnswer) {
                            showValidate("Please select " + question);
                            return false;
                        }
                    }                                                          //  Not Required
                    else {
                        // Optional check boxes collect keys the same way but never visit nested
                        // questions.
                        boolean isCheckedAnswer = true;
                        while (keyIterator.hasNext()) {
                            dbAnswerKey = keyIterator.next();
                            for (int i = 0; i < linlayout.getChildCount(); i++) {
                                View view = linlayout.getChildAt(i);
                                CheckBox checkBox = (CheckBox) view;
                                if (keyObjects.getString(dbAnswerKey).equals(checkBox.getText().toString())
                                        && checkBox.isChecked()) {
                                    setAnswers(TagName.answer_Str + question_id + "[]", dbAnswerKey);
                                    isCheckedAnswer = false;
                                    break;
                                }
                            }
                        }
                        if (isCheckedAnswer) {
                            // With nothing ticked a single empty array entry is sent.
                            setAnswers(TagName.answer_Str + question_id + "[]", "");
                        }
                    }

                    break;

                // Date and File rows share the text_view layout, so both tvValue and tvValue2 are
                // read even for dates.
                case FIELD_TYPE.Date:
                case FIELD_TYPE.File:
                    View currentLayout3 = binding.tableLayout.findViewWithTag(binding.tableLayout.getClass().getSimpleName() + "_tableRow_" + position);
                    TextView txtFile1 = (TextView) currentLayout3.findViewById(R.id.tvValue);
                    TextView txtFile2 = (TextView) currentLayout3.findViewById(R.id.tvValue2);
                    String filename1 = txtFile1.getText().toString();
                    String filename2 = txtFile2.getText().toString();
                    // At most two paths per file question; an unused second slot stays null, which
                    // setAnswerFile treats as the end of the list.
                    String[] filelist = new String[2];
                    if (isRequired == 1) {
                        if (FIELD_TYPE.File == field_type) {

                            //Required
                            if (filename1.equals("Attach Photo")) {
                                showValidate("Please select " + question);
                                return false;
                            } else {

                                // Recorded only when a file part is added, so the server can tell
                                // which questions carry attachments.
                                attachmentQuestionIds += question_id + ",";
                                filelist[0] = filename1;
                                // The second path is used only when that box holds something other
                                // than the placeholder.
                                if (!filename2.equals("Attach Photo")) filelist[1] = filename2;
                                setAnswerFile(question_id, filelist);
                            }
                        } else {
                            // Date text is sent as shown, either yyyy-MM-dd from creation or the
                            // unpadded form written by the picker.
                            if (filename1.trim().length() == 0) {
                                showValidate("Please select " + question);
                                return false;
                            } else
                                setAnswers(TagName.answer_Str + question_id, filename1);
                        }
                    } else {
                        // Optional path: the same row is looked up again and read the same way.
                        View currentLayout4 = binding.tableLayout.findViewWithTag(binding.tableLayout.getClass().getSimpleName() + "_tableRow_" + position);
                        TextView txtFileDoc = (TextView) currentLayout4.findViewById(R.id.tvValue);
                        String filenameDoc1 = txtFileDoc.getText().toString();

                        TextView txtFileDoc2 = (TextView) currentLayout4.findViewById(R.id.tvValue2);
                        String filenameDoc2 = txtFileDoc2.getText().toString();

                        if (FIELD_TYPE.File == field_type) {
                            if (filenameDoc1.equals("Attach Photo")) {
                                // An optional file row with no pick sends an empty "answer_<id>"
                                // instead of a file part.
                                setAnswers(TagName.answer_Str + question_id, "");
                            } else {
                                filelist[0] = filenameDoc1;
                                if (!filenameDoc2.equals("Attach Photo")) filelist[1] = filenameDoc2;
                                attachmentQuestionIds += question_id + ",";
                                setAnswerFile(question_id, filelist);
                            }
                        } else {
                            // Optional date: the text is sent whatever it holds.
                            setAnswers(TagName.answer_Str + question_id, filenameDoc1);
                        }
                    }

                    break;
                // Both row types send their text with ":00" seconds appended, for example "14:05"
                // becomes "14:05:00" and "yyyy-MM-dd HH:mm" gains seconds the same way.
                case FIELD_TYPE.DateTime:
                case FIELD_TYPE.Time:
                    View currentLayout5 = binding.tableLayout.findViewWithTag(binding.tableLayout.getClass().getSimpleName() + "_tableRow_" + position);
                    TextView txtDateTime = (TextView) currentLayout5.findViewById(R.id.tvValue);
                    String dateTimeStr = txtDateTime.getText().toString();
                    if (isRequired == 1) {
                        if (dateTimeStr.trim().length() == 0) {
                            showValidate("Please select " + question);
                            return false;
                        } else setAnswers(TagName.answer_Str + question_id, dateTimeStr + ":00");
                    } else {

                        setAnswers(TagName.answer_Str + question_id, dateTimeStr + ":00");
                    }
                    break;
                case FIELD_TYPE.Header:
                    // Headers have no input; a required one is answered with "1".
                    if (isRequired == 1)
                        setAnswers(TagName.answer_Str + question_id, "1");
                    break;
                case FIELD_TYPE.Signature:
                    View currentLayoutSign = binding.tableLayout.findViewWithTag(binding.tableLayout.getClass().getSimpleName() + "_tableRow_" + position);
                    // The signature path lives in the tag of the row's tvLabel, set by
                    // onActivityResult on a SIGN result.
                    TextView tvLabelSignature = (TextView) currentLayoutSign.findViewById(R.id.tvLabel);
                    if (isRequired == 1) {
                        if (tvLabelSignature.getTag() == null) {
                            // Shows its alert through Utils directly, with the same effect as
                            // showValidate.
                            Utils.showAlert(activity, "Please select signature");
                            return false;
                        } else {
                            String signPath = tvLabelSignature.getTag().toString();
                            attachmentQuestionIds += question_id + ",";
                            // The single-path overload sends "attachment_<id>" and "filename_<id>"
                            // without the array brackets used for file rows.
                            setAnswerFile(question_id, signPath);
                        }
                    } else {
                        if (tvLabelSignature.getTag() == null) {
                            // Optional signature not drawn: an empty answer part keeps the
                            // question present in the request.
                            setAnswers(TagName.answer_Str + question_id, "");
                        } else {
                            String signPath = tvLabelSignature.getTag().toString();
                            attachmentQuestionIds += question_id + ",";
                            setAnswerFile(question_id, signPath);
                        }
                    }

                    break;
            }
        }
        // Reached only when every question passed; answerMap and both id lists are then complete
        // for callSubmitForm.
        return true;

    }


    /**
     * Builds one file part from a path. The extension is the text after the last dot, for example
     * "/x/sign.png" gives "png", and MimeTypeMap turns it into the content type. OkHttp reads the
     * file when the request body is written, not here.
     */
    private void setAnswerFile(String question_id, String param) {
        File file = new File(param);
        String ext = param.substring(param.lastIndexOf(".") + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), file);
        // Field name for question 12 is "attachment_12".
        String partName = "attachment_" + question_id;
        setAnswers(MultipartBody.Part.createFormData(partName, file.getName(), fileBody));
        setAnswers(TagName.filename_Str + question_id, file.getName());
    }

    /**
     * File-row overload: each path becomes an "attachment_<id>[]" part paired with a
     * "filename_<id>[]" part, so the server gets arrays. The loop stops at the first null slot, so
     * [path, null] sends one file.
     */
    private void setAnswerFile(String question_id, String[] partList) {
        for (int i = 0; i < partList.length; i++) {
            String fileParam = partList[i];
            Log.d(getClass().getSimpleName(), "setAnswerFile: ===== " + partList[i]);
            if (fileParam == null) break;
            File file = new File(fileParam);
            String ext = fileParam.substring(fileParam.lastIndexOf(".") + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), file);
            String partName = "attachment_" + question_id + "[]";
            // Here the name part is added before the file part, the reverse of the single-path
            // overload.
            setAnswers(TagName.filename_Str + question_id + "[]", file.getName());
            setAnswers(MultipartBody.Part.createFormData(partName, file.getName(), fileBody));
        }
    }

    /**
     * Adds a plain text form field; the key already carries its prefix and question id.
     */
    private void setAnswers(String key, String param) {
        answerMap.add(MultipartBody.Part.createFormData(key, param));
    }

    /**
     * Adds a prebuilt part, used for file bodies.
     */
    private void setAnswers(MultipartBody.Part part) {
        answerMap.add(part);
    }

    /** The container's own child with this tag; findViewWithTag would search nested rows first. */
    private static View rowWithTag(ViewGroup container, String tag) {
        // Compares only direct children, so rows inside deeper nested containers are never
        // matched; returns null when no child has the tag.
        for (int i = 0; i < container.getChildCount(); i++)
            if (tag.equals(container.getChildAt(i).getTag())) return container.getChildAt(i);
        return null;
    }

    /**
     * Validates the nested questions of one chosen option and appends to the same answerMap and id
     * lists as validate. optionsContainer holds one container per option, and the matching child is
     * found by the option text with spaces replaced, as tagged in addOptionCondition. Required ids
     * of nested questions are added only for options that were chosen.
     */
    public boolean optionValidate(final JSONArray mainArray, ViewGroup optionsContainer, String answer) throws JSONException, IOException {
        String answerParentStr;
        // Picks this option's container, for example option "Other option" matches the container
        // tagged "Other_option".
        ViewGroup optionContainer = (ViewGroup) optionsContainer.findViewWithTag(answer.replace(" ", "_"));
        for (int position = 0, len = mainArray.length(); position < len; position++) {
            JSONObject jsonObject = mainArray.getJSONObject(position);

            int field_type = Integer.parseInt(jsonObject.getString(TagName.field_type_Str));
            int isRequired = Integer.parseInt(jsonObject.getString(TagName.required_Str));
            String question_id = jsonObject.getString(TagName.question_id_Str);
            String question = jsonObject.getString(TagName.question_Str);
            // Required ids of nested questions join the same list, and only for options the user
            // chose, since this method runs only for those.
            if (isRequired == 1)
                requiredQueIds += question_id + ",";
            switch (field_type) {
                case FIELD_TYPE.TextBox:
                case FIELD_TYPE.TextArea:
                    // Nested containers reuse the same prefix with their own indexes, so the row
                    // is looked up among this container's own children only.
                    View currentLayout = rowWithTag(optionContainer, optionContainer.getClass().getSimpleName() + "_tableRow_" + position);
                    EditText editText = (EditText) currentLayout.findViewById(R.id.editText);

                    // Same rule as top-level text: whitespace-only fails when required, the raw
                    // text is sent.
                    answerParentStr = editText.getText().toString();
                    if (isRequired == 1 && answerParentStr.trim().length() == 0) {
                        showValidate("Please fill " + question);
                        return false;
                    } else setAnswers(TagName.answer_Str + question_id, answerParentStr);
                    break;
                case FIELD_TYPE.SelectBox:
                    View linearLayout = rowWithTag(optionContainer, optionContainer.getClass().getSimpleName() + "_tableRow_" + position);
                    Spinner spinner = (Spinner) linearLayout.findViewById(R.id.spinner);
                    JSONObject optionObject = jsonObject.optJSONObject(TagName.options_Str);
                    Iterator<String> selectBoxIterator = optionObject.keys();

                    if (isRequired == 1) {
                        while (selectBoxIterator.hasNext()) {
                            String dbKey = selectBoxIterator.next();
                            if (optionObject.getString(dbKey).equals(spinner.getSelectedItem().toString())) {
                                setAnswers(TagName.answer_Str + question_id, dbKey);
                                // A nested select box can have its own conditions; this recursion
                                // goes one level deeper into the nested row's own optionsLayout.
                                JSONObject optionConditionForSpinner = jsonObject.optJSONObject(TagName.option_conditions_Str);
                                if (optionConditionForSpinner != null) {
                                    JSONArray jsonArray = optionConditionForSpinner.optJSONArray(dbKey);
                                    if (jsonArray != null) {
                                        ViewGroup optionsLayout = (ViewGroup) linearLayout.findViewById(R.id.optionsLayout);
                                        if (!optionValidate(jsonArray, optionsLayout, spinner.getSelectedItem().toString()))
                                            return false;
                                    }
                                }
                                // First matching key wins, as at top level.
                                break;
                            }
                        }

                    }                          //Not Required
                    else {
                        // Optional nested select box: only the selected key is sent.
                        while (selectBoxIterator.hasNext()) {
                            String dbKey = selectBoxIterator.next();
                            if (optionObject.getString(dbKey).equals(spinner.getSelectedItem().toString())) {
                                setAnswers(TagName.answer_Str + question_id, dbKey);
                                break;
                            }
                        }
                    }
                    break;
                case FIELD_TYPE.RadioBox:
                    View currentLayout1 = rowWithTag(optionContainer, optionContainer.getClass().getSimpleName() + "_tableRow_" + position);
                    RadioGroup radioGroup = (RadioGroup) currentLayout1.findViewById(R.id.radioGrp);
                    // -1 means no button in the nested group is checked.
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id == -1 && isRequired == 1) {
                        showValidate("Please select " + question);
                        return false;
                    } else if (id != -1 && isRequired == 1) {
                        RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);

                        JSONObject mainOptionDetails = jsonObject.optJSONObject(TagName.options_Str);
                        Iterator<String> optionIterator = mainOptionDetails.keys();
                        while (optionIterator.hasNext()) {
                            String dbKey = optionIterator.next();
                            if (mainOptionDetails.getString(dbKey).equals(radioButton.getText().toString())) {
                                setAnswers(TagName.answer_Str + question_id, dbKey);
                                // Conditions on a nested radio question are followed only when it
                                // is required, as at top level.
                                JSONObject optionConditionForRadio = jsonObject.optJSONObject(TagName.option_conditions_Str);
                                if (optionConditionForRadio != null) {
                                    JSONArray jsonArray = optionConditionForRadio.optJSONArray(dbKey);
                                    if (jsonArray != null) {
                                        ViewGroup optionsLayout = (ViewGroup) currentLayout1.findViewById(R.id.optionsLayout);
                                        if (!optionValidate(jsonArray, optionsLayout, radioButton.getText().toString()))
                                            return false;
                                    }
                                }
                                break;
                            }
                        }
                    } //Not Required
                    else if (id != -1 && isRequired == 0) {
                        // Optional nested radio with a choice sends the key alone.
                        RadioButton radioButton1 = (RadioButton) radioGroup.findViewById(id);

                        JSONObject mainOptionDetails = jsonObject.optJSONObject(TagName.options_Str);
                        Iterator<String> optionIterator = mainOptionDetails.keys();
                        while (optionIterator.hasNext()) {
                            String dbKey = optionIterator.next();
                            if (mainOptionDetails.getString(dbKey).equals(radioButton1.getText().toString())) {
                                setAnswers(TagName.answer_Str + question_id, dbKey);
                                break;
                            }
                        }
                    } else {
                        // Optional nested radio with nothing chosen sends an empty answer.
                        setAnswers(TagName.answer_Str + question_id, "");
                    }
                    break;
                case FIELD_TYPE.CheckBox:
                    View currentLayout2 = rowWithTag(optionContainer, optionContainer.getClass().getSimpleName() + "_tableRow_" + position);
                    // Same text matching between option keys and check boxes as in validate.
                    LinearLayout linlayout = (LinearLayout) currentLayout2.findViewById(R.id.linCheck);
                    JSONObject keyObjects = jsonObject.optJSONObject(TagName.options_Str);
                    Iterator<String> keyIterator = keyObjects.keys();
                    String dbAnswerKey;
                    //Required
                    if (isRequired == 1) {
                        // Stays true until at least one checked box matches an option key.
                        boolean isCheckedAnswer = true;
                        while (keyIterator.hasNext()) {
                            dbAnswerKey = keyIterator.next();
                            for (int i = 0; i < linlayout.getChildCount(); i++) {
                                View view = linlayout.getChildAt(i);
                                CheckBox checkBox = (CheckBox) view;
                                if (keyObjects.getString(dbAnswerKey).equals(checkBox.getText().toString())
                                        && checkBox.isChecked()) {
                                    setAnswers(TagName.answer_Str + question_id + "[]", dbAnswerKey);
                                    isCheckedAnswer = false;

                                    // Each checked nested option with a condition recurses into
                                    // its own nested questions.
                                    JSONObject optionConditionForCheckbox = jsonObject.optJSONObject(TagName.option_conditions_Str);
                                    if (optionConditionForCheckbox != null) {
                                        JSONArray jsonArray = optionConditionForCheckbox.optJSONArray(dbAnswerKey);
                                        if (jsonArray != null) {
                                            ViewGroup optionsLayout = (ViewGroup) currentLayout2.findViewById(R.id.optionsLayout);
                                            if (!optionValidate(jsonArray, optionsLayout, checkBox.getText().toString()))
                                                return false;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // Required nested check box with nothing ticked stops validation.
                        if (isCheckedAnswer) {
                            showValidate("Please select " + question);
                            return false;
                        }
                    }                                                          //  Not Required
                    else {
                        boolean isCheckedAnswer = true;
                        while (keyIterator.hasNext()) {
                            dbAnswerKey = keyIterator.next();
                            for (int i = 0; i < linlayout.getChildCount(); i++) {
                                View view = linlayout.getChildAt(i);
                                CheckBox checkBox = (CheckBox) view;
                                if (keyObjects.getString(dbAnswerKey).equals(checkBox.getText().toString())
                                        && checkBox.isChecked()) {
                                    setAnswers(TagName.answer_Str + question_id + "[]", dbAnswerKey);
                                    isCheckedAnswer = false;
                                    break;
                                }
                            }
                        }
                        // Optional nested check boxes with nothing ticked send one empty array
                        // entry.
                        if (isCheckedAnswer) {
                            setAnswers(TagName.answer_Str + question_id + "[]", "");
                        }
                    }

                    break;

                // Unlike validate, nested Date, DateTime, Time and File rows share one branch, and
                // the ":00" suffix is added inside it for the two time-bearing types.
                case FIELD_TYPE.Date:
                case FIELD_TYPE.DateTime:
                case FIELD_TYPE.Time:
                case FIELD_TYPE.File:
                    View currentLayout3 = rowWithTag(optionContainer, optionContainer.getClass().getSimpleName() + "_tableRow_" + position);
                    TextView txtFile1 = (TextView) currentLayout3.findViewById(R.id.tvValue);
                    TextView txtFile2 = (TextView) currentLayout3.findViewById(R.id.tvValue2);
                    String filename1 = txtFile1.getText().toString();
                    String filename2 = txtFile2.getText().toString();
                    // Two slots again; a null second slot ends setAnswerFile's loop.
                    String[] filelist = new String[2];
                    if (isRequired == 1) {
                        if (FIELD_TYPE.File == field_type) {

                            //Required
                            if (filename1.equals("Attach Photo")) {
                                showValidate("Please select " + question);
                                return false;
                            } else {

                                attachmentQuestionIds += question_id + ",";
                                filelist[0] = filename1;
                                // The second path is added only when its box shows something other
                                // than the placeholder.
                                if (!filename2.equals("Attach Photo")) filelist[1] = filename2;
                                setAnswerFile(question_id, filelist);
                            }
                        } else {
                            if (filename1.trim().length() == 0) {
                                showValidate("Please select " + question);
                                return false;
                            } else {
                                // "HH:mm" becomes "HH:mm:00", and a date-time text gains seconds
                                // the same way.
                                if (field_type == FIELD_TYPE.DateTime || field_type == FIELD_TYPE.Time)
                                    setAnswers(TagName.answer_Str + question_id, filename1 + ":00");
                                else
                                    setAnswers(TagName.answer_Str + question_id, filename1);
                            }
                        }
                    } else {
                        TextView txtFileDoc = (TextView) currentLayout3.findViewById(R.id.tvValue);
                        String filenameDoc1 = txtFileDoc.getText().toString();

                        TextView txtFileDoc2 = (TextView) currentLayout3.findViewById(R.id.tvValue2);
                        String filenameDoc2 = txtFileDoc2.getText().toString();

                        if (FIELD_TYPE.File == field_type) {
                            // An optional nested file row with no pick sends an empty answer.
                            if (filenameDoc1.equals("Attach Photo")) {
                                setAnswers(TagName.answer_Str + question_id, "");
                            } else {
                                filelist[0] = filenameDoc1;
                                if (!filenameDoc2.equals("Attach Photo")) filelist[1] = filenameDoc2;
                                attachmentQuestionIds += question_id + ",";
                                setAnswerFile(question_id, filelist);
                            }
                        } else {
                            // Optional date or time text is sent whether or not the picker was
                            // used.
                            if (field_type == FIELD_TYPE.DateTime || field_type == FIELD_TYPE.Time)
                                setAnswers(TagName.answer_Str + question_id, filenameDoc1 + ":00");
                            else setAnswers(TagName.answer_Str + question_id, filenameDoc1);
                        }
                    }
                    break;
                case FIELD_TYPE.Header:
                    // A required nested header is answered with "1".
                    if (isRequired == 1)
                        setAnswers(TagName.answer_Str + question_id, "1");
                    break;
                case FIELD_TYPE.Signature:
                    // Reads the signature path from the nested row's tvLabel tag, the same place
                    // onActivityResult writes it.
                    View currentLayoutSign = rowWithTag(optionContainer, optionContainer.getClass().getSimpleName() + "_tableRow_" + position);
                    TextView tvLabelSignature = (TextView) currentLayoutSign.findViewById(R.id.tvLabel);
                    if (isRequired == 1) {
                        if (tvLabelSignature.getTag() == null) {
                            Utils.showAlert(activity, "Please select signature");
                            return false;
                        } else {
                            String signPath = tvLabelSignature.getTag().toString();
                            attachmentQuestionIds += question_id + ",";
                            setAnswerFile(question_id, signPath);
                        }
                    } else {
                        if (tvLabelSignature.getTag() == null) {
                            setAnswers(TagName.answer_Str + question_id, "");
                        } else {
                            String signPath = tvLabelSignature.getTag().toString();
                            attachmentQuestionIds += question_id + ",";
                            setAnswerFile(question_id, signPath);
                        }
                    }
                    break;

            }
        }
        // All nested questions passed; their parts now sit in answerMap after the parent's answer.
        return true;

    }

    /**
     * All validation failures except the signature checks go through this one alert helper.
     */
    private void showValidate(String message) {
        Utils.showAlert(activity, message);
    }

    /**
     * Submit validates and sends; the back arrow closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                try {
                    if (jsonQueList != null && jsonQueList.length() > 0) {
                        // validate clears it as well, so either place guarantees no stale parts.
                        answerMap.clear();
                        // callSubmitForm is reached only after validate filled answerMap and the
                        // id lists.
                        if (validate(jsonQueList)) {
                            Log.d("TAG", "onClick: API Calling is pending");
                            callSubmitForm();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.backarrow:
                finish();
                break;
        }

    }

    /**
     * Sends the client key, form id, trimmed id lists and the collected parts in one multipart
     * call. Without a connection it alerts and returns, leaving the collected state for the next
     * validate to reset.
     */
    private void callSubmitForm() {
        if (!Utils.isConnectedToInternet(this)) {
            Utils.internetAlert(this);
            return;
        }
        RetrofitHelper retrofitHelper = new RetrofitHelper();

        // Each scalar field is a text/plain request body; the client key comes from StoreUserData.
        RequestBody cKey = RequestBody.create(MediaType.parse("text/plain"), storeUserData.getString(TagName.client_key_Str));
        RequestBody formId = RequestBody.create(MediaType.parse("text/plain"), getIntent().getStringExtra("formId"));

        // Drops the final comma, "4,7," becomes "4,7"; an empty list is sent as an empty body.
        if (!requiredQueIds.isEmpty()) requiredQueIds = requiredQueIds.substring(0, requiredQueIds.lastIndexOf(","));
        if (!attachmentQuestionIds.isEmpty()) {
            attachmentQuestionIds = attachmentQuestionIds.substring(0, attachmentQuestionIds.lastIndexOf(","));
        }
        RequestBody requiredStr = RequestBody.create(MediaType.parse("text/plain"), requiredQueIds);
        RequestBody attachmentIds = RequestBody.create(MediaType.parse("text/plain"), attachmentQuestionIds);
        // The progress indicator is dismissed in both onResponse and onFailure.
        Utils.showProgress(activity);
        Call<ResponseBody> call = retrofitHelper.gsonAPI.submit_form_answer1(cKey, formId, requiredStr, attachmentIds, answerMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Utils.dismissProgress();
                if (response.code() == 200) {
                    try {
                        String str = response.body().string();
                        // Success is detected by the raw substring "result":"true" in the body;
                        // any other 200 body is parsed and its data field shown as the message.
                        if (str.contains("\"result\":\"true\"")) {
                            Utils.showAlert(activity, "Form submitted successfully", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Closing the success alert also closes this screen.
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        } else {
                            // A body that is not valid JSON throws JSONException, which is only
                            // logged.
                            JSONObject jsonObject = new JSONObject(str);
                            Utils.showAlert(activity, jsonObject.getString(TagName.data_Str));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else Utils.showError(activity, response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.dismissProgress();
                // Network failures show the exception message.
                Utils.showAlert(activity, t.getMessage());
            }
        });
    }

    /**
     * Handles returns from the camera, the gallery and SignatureActivity, keyed by CAMERA, GALLERY
     * and SIGN. File results go to fileStoreTextView; signature results to signatureImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri url = null;
        switch (requestCode) {
            // The camera wrote the photo to imgPath, given as EXTRA_OUTPUT in showFileChooser, so
            // the result intent is not read.
            case CAMERA:
                if (resultCode == RESULT_OK) {
                    try {

                        Log.d("TAG", "onActivityResult: " + imgPath);
                        File file = new File(imgPath);
                        // Converts the file into a content Uri so FileUtils.getPath can resolve it
                        // the same way as a gallery pick.
                        url = AddNote.getImageContentUri(activity, file);


                    } catch (Exception exp) {
                        // Only a NullPointerException produces an alert; other exceptions leave
                        // url null silently.
                        if (exp instanceof NullPointerException)
                            Utils.showAlert(this, "Unable to Capture Image");
                    }
                    String path = FileUtils.getPath(this, url);
                    Log.d("TAG", "File Path: " + path);
                    if (path == null) {
                        new ApplicationHelper(activity);
                        ApplicationHelper.showValidationMessage(activity, "Please select another file ");
                    } else if (path.equals("googleFile")) {
                        new ApplicationHelper(activity);
                        ApplicationHelper.showValidationMessage(activity, "Your selected file from google so please select another file ");
                    } else {

                        if (fileStoreTextView != null) {
                            // Path is stored as tag and shown as text; validate reads the text, so
                            // the placeholder disappears once a file is set.
                            fileStoreTextView.setTag(path);
                            fileStoreTextView.setText(path);
                        }
                    }
                    // Runs after any successful return, even a rejected path, and reveals the
                    // second file box of mainView if it is still hidden.
                    show2ndFileBox();
                }
                break;


            case GALLERY:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the picked image's content Uri in the result data.
                    url = data.getData();
                    Log.d("TAG", "File Uri: " + url.toString());
                    // Get the File path from the Uri
                    String path = FileUtils.getPath(this, url);
                    Log.d("TAG", "File Path: " + path);
                    if (path == null) {
                        new ApplicationHelper(activity);
                        ApplicationHelper.showValidationMessage(activity, "Please select another file ");
                    } else if (path.equals("googleFile")) {
                        new ApplicationHelper(activity);
                        ApplicationHelper.showValidationMessage(activity, "Your selected file from google so please select another file ");
                    } else {

                        // The same tag-and-text update as for a camera result.
                        if (fileStoreTextView != null) {
                            fileStoreTextView.setTag(path);
                            fileStoreTextView.setText(path);
                        }

                    }
                    // Offers the second slot after a gallery pick too.
                    show2ndFileBox();
                }
                break;

            case SIGN:
                // SignatureActivity returns the saved image path in "sign". It is stored on the
                // row's tvLabel, which validate reads, and loaded into the tapped image. Backing
                // out of the signature screen leaves the row as it was.
                if (resultCode != RESULT_OK) break;
                // Path of the saved signature image returned by SignatureActivity.
                String strPath = data.getStringExtra("sign");
                if (signatureImage != null) {
                    View viewParent = (View) signatureImage.getParent();
                    viewParent.findViewById(R.id.tvLabel).setTag(strPath);

                    // Caching is turned off so a new signature saved to the same path is not shown
                    // from the cache.
                    Glide.with(activity).load(strPath).asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(signatureImage);
                }
                break;

        }

        // Passes the result on to the superclass after local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reveals tvValue2 of the current file row the first time only. Its listener does not change
     * mainView, so a pick from the second box calls this again on the same row, finds it visible
     * and does nothing, capping each row at two files.
     */
    private void show2ndFileBox() {
        final TextView txtFile2 = (TextView) mainView.findViewById(R.id.tvValue2);
        if (txtFile2.getVisibility() == View.GONE) {
            txtFile2.setVisibility(View.VISIBLE);
            // Starts the second slot empty with the placeholder text validate checks for.
            txtFile2.setTag(null);
            txtFile2.setText("Attach Photo");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                txtFile2.setTextColor(ContextCompat.getColor(activity, R.color.text_blue));
            else txtFile2.setTextColor(getResources().getColor(R.color.text_blue));
            txtFile2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.getCurrentFocus() != null) activity.getCurrentFocus().clearFocus();
                    // The second box becomes the target of the next picker result.
                    fileStoreTextView = (TextView) v;
                    openDialogSelection();
                }
            });
        }

    }

    /**
     * Fetches the question list for the form id passed in the intent and builds the rows in the
     * callback. With no connection it shows an alert and closes the screen when the alert is
     * dismissed.
     */
    public void getFormQues() {
        if (!Utils.isConnectedToInternet(this)) {
            Utils.showAlert(this, "Please check your internet connection.", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }

        final Dialog dialog = new ApplicationHelper(activity).showProgressDialog(activity, false);
        dialog.show();

        RetrofitHelper retrofitHelper = new RetrofitHelper();
        // Query parameters are the stored client key and the "formId" extra.
        Call<ResponseBody> get_form_questions = retrofitHelper.gsonAPI.get_form_questions(storeUserData.getString(TagName.client_key_Str), getIntent().getStringExtra("formId"));
        get_form_questions.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                Log.d("TAG", "onResponse: " + response.code());
                if (response.code() == 200) {
                    try {
                        String str = response.body().string();
                        JSONObject jsonObject = new JSONObject(str);
                        // The result field is compared without regard to case.
                        if (jsonObject.getString(TagName.result_str).equalsIgnoreCase("true")) {
                            // Kept for validate, which walks this same array in the same order.
                            jsonQueList = jsonObject.getJSONArray(TagName.data_Str);

                            if (jsonQueList != null && jsonQueList.length() > 0) {
                                for (int i = 0; i < jsonQueList.length(); i++) {

                                    JSONObject object = (JSONObject) jsonQueList.get(i);
                                    int field_type = Integer.parseInt(object.getString(TagName.field_type_Str));
                                    // The loop index becomes the row's tag index; validate uses
                                    // the same index for the same question.
                                    setFormData(binding.tableLayout, object, field_type, i);
                                }
                            }
                        } else {
                            new ApplicationHelper(activity);
                            // A result other than "true" shows the server's message and leaves the
                            // form empty.
                            ApplicationHelper.showValidationMessage(activity, jsonObject.getString(TagName.message));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else Utils.showError(activity, response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                Utils.showAlert(activity, t.getMessage());
            }
        });
    }

    /**
     * Parses one question and dispatches on field_type to an add method, passing i as the tag
     * index. Choice questions have their option texts and condition strings collected first in key
     * order. Unknown field_type values add nothing.
     */
    private void setFormData(ViewGroup linearLayout, JSONObject object, int field_type, int i) throws Exception {
        String isMandatory = object.getString(TagName.required_Str);
        String question = object.getString(TagName.question_Str);
        ArrayList<String> optionsArray = new ArrayList<>();
        ArrayList<String> optionConditionArray = new ArrayList<>();
        JSONObject optionsJson = object.optJSONObject(TagName.options_Str);

        // A select, radio or check box question without an options object is shown as a plain
        // header instead.
        if (optionsJson == null) {
            switch (field_type) {
                case FIELD_TYPE.SelectBox:
                case FIELD_TYPE.RadioBox:
                case FIELD_TYPE.CheckBox:
                    addHeader(linearLayout, question);
                    return;
            }

        }

        switch (field_type) {
            case FIELD_TYPE.TextBox:
                // required is parsed here only for text boxes; validate reads it again from the
                // JSON.
                addTextbox(linearLayout, question, Integer.parseInt(isMandatory), i);
                break;
            case FIELD_TYPE.TextArea:
                addTextArea(linearLayout, question, i);
                break;
            case FIELD_TYPE.SelectBox:
                // Builds parallel lists in key order. Options {"1":"Yes","2":"No"} with conditions
                // {"1":[...]} give ["Yes","No"] and ["[...]",""]; optString's "" keeps the lists
                // aligned by index.
                Iterator<String> options = optionsJson.keys();
                JSONObject opCond = object.optJSONObject(TagName.option_conditions_Str);
                while (options.hasNext()) {
                    String next = options.next();
                    optionsArray.add(optionsJson.getString(next));
                    // Without an option_conditions object the condition list stays empty and
                    // addOptionCondition does nothing.
                    if (opCond != null)
                        optionConditionArray.add(opCond.optString(next));
                }
                addSpinner(linearLayout, question, optionsArray, i, optionConditionArray);
                break;
            case FIELD_TYPE.RadioBox:
                // Same collection as for the select box, feeding the radio group.
                Iterator<String> options2 = optionsJson.keys();
                JSONObject opCond2 = object.optJSONObject(TagName.option_conditions_Str);
                while (options2.hasNext()) {
                    String next = options2.next();
                    optionsArray.add(optionsJson.getString(next));
                    if (opCond2 != null)
                        optionConditionArray.add(opCond2.optString(next));
                }
                addRadioGroup(linearLayout, question, optionsArray, optionConditionArray, i);
                break;
            case FIELD_TYPE.CheckBox:
                // Same collection again, feeding the check boxes.
                Iterator<String> options3 = optionsJson.keys();
                JSONObject opCond3 = object.optJSONObject(TagName.option_conditions_Str);
                while (options3.hasNext()) {
                    String next = options3.next();
                    optionsArray.add(optionsJson.getString(next));
                    if (opCond3 != null)
                        optionConditionArray.add(opCond3.optString(next));
                }
                addCheckBoxes(linearLayout, question, optionsArray, optionConditionArray, i);
                break;
            case FIELD_TYPE.Date:
                addDate(linearLayout, question, i);
                break;
            case FIELD_TYPE.Time:
                addTime(linearLayout, question, i);
                break;
            case FIELD_TYPE.DateTime:
                addDateTime(linearLayout, question, i);
                break;
            case FIELD_TYPE.Header:
                // Headers take no index since validate never looks them up.
                addHeader(linearLayout, question);
                break;
            case FIELD_TYPE.File:
                addFile(linearLayout, question, i);
                break;
            case FIELD_TYPE.Signature:
                addSignature(linearLayout, question, i);
                break;
        }
    }

    /**
     * Lets the user pick camera or gallery for fileStoreTextView. Items are matched by their text,
     * not their position. The dialog cannot be dismissed by tapping outside, so an item must be
     * chosen.
     */
    private void openDialogSelection() {
        final CharSequence[] options = {getString(R.string.option_take_photo), getString(R.string.option_gallery), getString(R.string.option_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select Option");
        builder.setCancelable(false);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.option_take_photo))) {
                    // Camera needs both CAMERA and WRITE_EXTERNAL_STORAGE; if either is missing,
                    // both are requested with code 111 and no picker opens on this tap.
                    if (Utils.hasPermission(Manifest.permission.CAMERA, activity) && Utils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
                        showFileChooser(CAMERA);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                    }
                    dialog.dismiss();
                } else if (options[item].equals(getString(R.string.option_gallery))) {
                    // Gallery needs READ_EXTERNAL_STORAGE; when missing it is requested with code
                    // 222 and no picker opens on this tap.
                    if (Utils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity)) {
                        showFileChooser(GALLERY);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 222);
                    }
                    dialog.dismiss();
                } else if (options[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        }).create().show();
    }

    /**
     * Used both as request codes for startActivityForResult and as the flag passed to
     * showFileChooser.
     */
    private final int CAMERA = 1, GALLERY = 2;

    /**
     * Starts the camera or the gallery picker, wrapped in a chooser, with the flag as request code
     * so onActivityResult can tell them apart.
     */
    private void showFileChooser(int flag) {
        Intent intent = new Intent();
        if (flag == CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes straight to a new file exposed through the app's FileProvider
            // authority "<package>.provider"; getFilePath also records imgPath, which the CAMERA
            // result reads.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName() + ".provider",getFilePath(new File(Environment.getExternalStorageDirectory(), "/Northwind Labs/Image"))));
        } else if (flag == GALLERY) {
            // Gallery picks come from external image media and return a content Uri.
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(Intent.createChooser(intent, "Select file"), flag);
    }

    /**
     * Absolute path of the photo the camera was told to write; set by getFilePath before launch.
     */
    private String imgPath;

    /**
     * Creates the folder if needed and returns a new file in it named by the current time, which
     * is also saved in imgPath.
     */
    @NonNull
    private File getFilePath(File file) {
        if (!file.exists())
            file.mkdirs();

        // Name resolution is one second, so two captures within the same second get the same file
        // name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        String formattedDate = df.format(new Date());
        File f = new File(file.getPath(), formattedDate + ".jpg");
        imgPath = f.getPath();
        Log.d(getClass().getSimpleName(), "getFilePath: == " + imgPath);
        return f;

    }

    /**
     * JSON keys of the question and response objects, plus field prefixes; answer_ and filename_
     * get the question id appended, for example "answer_12".
     */
    private interface TagName {

        /*Key Name*/
        String answer_Str = "answer_";
        String option_conditions_Str = "option_conditions";
        String options_Str = "options";
        String field_type_Str = "field_type";
        String required_Str = "required";
        String question_id_Str = "question_id";
        String question_Str = "question";
        String result_str = "result";
        String data_Str = "data";
        String client_key_Str = "client_key";
        String filename_Str = "filename_";
        String PERSON_NAME_Str = "PERSON_NAME";
        String message = "message";
    }

    /**
     * Numeric field_type codes from the server; setFormData and validate both switch on them, and
     * a code not listed here gets no row and no answer.
     */
    public interface FIELD_TYPE {
        int TextBox = 1;
        int TextArea = 2;
        int SelectBox = 3;
        int RadioBox = 4;
        int CheckBox = 5;
        int Date = 6;
        int DateTime = 7;
        int File = 8;
        int Time = 9;
        int Header = 10;
        int Signature = 11;
    }

}
