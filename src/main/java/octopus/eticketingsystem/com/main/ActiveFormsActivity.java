/*
 * Shows the vendor's active forms in a list. onCreate sets up the shared toolbar, attaches
 * FormsAdapter and the row-click handler, then calls getActiveForms, which sends the stored
 * client_key and vendor_id to the server through Retrofit. On a 200 response whose result is
 * "true", the response data replaces the forms list and the adapter is told to redraw. The adapter
 * and the click handler both index that same list by position.
 */
package octopus.eticketingsystem.com.main;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.Pojo.ActiveFormsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.databinding.ActivityActiveFormsBinding;
import octopus.eticketingsystem.com.databinding.ItemFormBinding;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the vendor's active forms (get_active_forms). Tapping one opens DynamicFormActivity with
 * the form's id and name as "formId" and "formTitle".
 */
public class ActiveFormsActivity extends AppCompatActivity {

    private Activity activity;
    private ActivityActiveFormsBinding binding;
    private StoreUserData storeUserData;
    /**
     * The single list that FormsAdapter shows and the click handler reads; it is refilled only
     * inside the response callback.
     */
    private ArrayList<ActiveFormsPojo.Data> forms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_active_forms);
        activity = this;
        storeUserData = new StoreUserData(activity);
        binding.toolbar.title.setText(R.string.title_forms);
        // The user-name view is hidden on this screen; the print icon is left as the layout sets
        // it.
        binding.toolbar.txtUserName.setVisibility(View.GONE);
        binding.toolbar.backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        binding.recyclerView.setAdapter(new FormsAdapter());
        // position matches an index into forms, because getCount and getItem read that same list.
        binding.recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new Object());
                ActiveFormsPojo.Data form = forms.get(position);
                Intent intent = new Intent(activity, DynamicFormActivity.class);
                intent.putExtra("formId", form.getFormId());
                intent.putExtra("formTitle", form.getFormName());
                startActivity(intent);
            }
        });

        getActiveForms();
    }

    /**
     * Passes this activity to the application object on resume; onPause below makes the matching
     * call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((MainApplication) getApplication()).onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) getApplication()).onPause(this);
    }

    private void getActiveForms() {
        // Without a connection it shows an alert and returns before any progress is shown or any
        // request is sent.
        if (!Utils.isConnectedToInternet(this)) {
            Utils.internetAlert(this);
            return;
        }
        // The progress shown here is dismissed first thing in both onResponse and onFailure.
        Utils.showProgress(activity);
        Call<ResponseBody> call = new RetrofitHelper().gsonAPI.get_active_forms(storeUserData.getString("client_key"), storeUserData.getString("vendor_id"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Utils.dismissProgress();
                // Any code other than 200 goes to Utils.showError with that code; the body is read
                // only for 200.
                if (response.code() == 200) {
                    try {
                        // body().string() reads the whole response once. A read or parse failure
                        // lands in the catch, which only prints it, and the list keeps its old
                        // rows.
                        ActiveFormsPojo pojo = new Gson().fromJson(response.body().string(), ActiveFormsPojo.class);
                        // The result is compared ignoring case, so "TRUE" also counts; any other
                        // value shows the server's message instead.
                        if ("true".equalsIgnoreCase(pojo.getResult())) {
                            forms.clear();
                            // A null data field leaves the list empty instead of failing, and the
                            // adapter is still notified so the old rows disappear.
                            if (pojo.getData() != null)
                                forms.addAll(pojo.getData());
                            ((BaseAdapter) binding.recyclerView.getAdapter()).notifyDataSetChanged();
                        } else {
                            Utils.showAlert(activity, pojo.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else Utils.showError(activity, response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.dismissProgress();
                // Network and conversion errors are shown using the throwable's message.
                Utils.showAlert(activity, t.getMessage());
            }
        });
    }

    /**
     * One item_form row per form, showing its name.
     */
    private class FormsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return forms.size();
        }

        @Override
        public ActiveFormsPojo.Data getItem(int position) {
            return forms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row with the list as the parent, without attaching it, then
            // binds it; bind throws if the root lacks the item_form tag.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form, parent, false);
            ItemFormBinding row = ItemFormBinding.bind(view);
            row.txtFormName.setText(getItem(position).getFormName());
            return view;
        }
    }
}
