/*
 * Tests DynamicFormActivity through FormScreen against the fake server of ServerRule, covering
 * answer entry and submission, required checks in order, the exact multipart parts, the visibility
 * of nested questions, the camera permission request, and offline and unreachable behaviour. Most
 * tests log in as nurse1 and open a seeded form, then act on rows by position and on nested
 * containers by option label. Results come from the message of the alert that submit returns, from
 * the activity's private fields read by reflection, or from what the server recorded.
 */
package octopus.eticketingsystem.com.forms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.main.DynamicFormActivity;
import okhttp3.MultipartBody;
import okio.Buffer;

import static octopus.eticketingsystem.com.forms.FormScreen.nested;
import static octopus.eticketingsystem.com.forms.FormScreen.nestedRow;
import static octopus.eticketingsystem.com.forms.FormScreen.type;
import static octopus.eticketingsystem.com.forms.FormScreen.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2 against the seeded forms: form 2 ("Medication Delivery Receipt") has all eleven field types
 * and two levels of nested questions; form 1 ("Home Visit Checklist") nests under a select box, a
 * radio and a check box.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicFormTest {
    /**
     * A field rule, so each test method gets its own ServerRule.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Logs in before the activity starts. FormScreen waits until row questions − 1 exists, so a
     * count larger than the form's row count fails after the 10-second wait.
     */
    private FormScreen open(String formId, int questions) {
        server.login("nurse1");
        return new FormScreen(server, formId, questions);
    }

    @Test
    public void fillsTheFormAndSubmitsIt() throws Exception {
        FormScreen form = open("2", 6);
        type(form.row(1), "RX-7781");
        form.choose(form.row(2), "Carer");
        View carer = nested(form.row(2), "Carer");
        type(nestedRow(carer, 0), "Jane Roe");
        form.choose(nestedRow(carer, 1), "Other");
        type(nestedRow(nested(nestedRow(carer, 1), "Other"), 0), "Neighbour");
        // One file row has two slots, tvValue and tvValue2, and each receives its own photo.
        form.attach((TextView) form.row(4).findViewById(R.id.tvValue), FormScreen.photo("package.jpg"));
        form.attach((TextView) form.row(4).findViewById(R.id.tvValue2), FormScreen.photo("label.jpg"));
        form.sign(form.row(5));

        // submit returns the alert shown after the server answers, and a successful submission
        // finishes the activity.
        assertEquals("Form submitted successfully", form.submit());
        assertTrue(form.activity.isFinishing());
    }

    @Test
    public void requiredQuestionsAreRefusedInTurn() throws Exception {
        FormScreen form = open("2", 6);
        // Each submit reports only the first unmet requirement. Once an option is chosen, the
        // required questions nested under it are checked before the rows that follow.
        assertEquals("Please fill Prescription number", form.submit());
        type(form.row(1), "RX-7781");
        assertEquals("Please select Delivered to", form.submit());
        form.choose(form.row(2), "Carer");
        assertEquals("Please fill Carer name", form.submit());
        View carer = nested(form.row(2), "Carer");
        type(nestedRow(carer, 0), "Jane Roe");
        form.choose(nestedRow(carer, 1), "Other");
        assertEquals("Please fill Describe the relationship", form.submit());
        type(nestedRow(nested(nestedRow(carer, 1), "Other"), 0), "Neighbour");
        assertEquals("Please select Photo of the delivered package", form.submit());
        TextView photo = form.row(4).findViewById(R.id.tvValue);
        form.attach(photo, FormScreen.photo("package.jpg"));
        assertEquals(FormScreen.photo("package.jpg").getPath(), photo.getText().toString());
        // Filling the first file slot makes the second slot visible.
        assertEquals(View.VISIBLE, form.row(4).findViewById(R.id.tvValue2).getVisibility());
        assertEquals("Please select signature", form.submit());
        // Backing out of the signature screen leaves the row unsigned.
        form.row(5).findViewById(R.id.image).performClick();
        // The signature screen returns RESULT_CANCELED with no data, as it does when the user
        // backs out.
        shadowOf(form.activity).receiveResult(shadowOf(form.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Please select signature", form.submit());
    }

    @Test
    public void eachFieldTypeSendsItsAnswer() throws Exception {
        // Form 1 has eleven rows, and row 1 and rows 5 to 7 are left untouched so their default or
        // shown values are what gets sent.
        FormScreen form = open("1", 11);
        type(form.row(0), "Ann Doe");
        form.choose(form.row(2), "Hospital");
        type(nestedRow(nested(form.row(2), "Hospital"), 0), "5B");
        form.choose(form.row(3), "Yes");
        View pain = nestedRow(nested(form.row(3), "Yes"), 0);
        form.choose(pain, "Head");
        form.choose(pain, "Chest");
        form.choose(form.row(4), "Wound care");
        form.choose(form.row(4), "Vitals check");
        form.attach((TextView) form.row(9).findViewById(R.id.tvValue), FormScreen.photo("wound.jpg"));
        form.attach((TextView) form.row(9).findViewById(R.id.tvValue2), FormScreen.photo("dressing.jpg"));
        form.sign(form.row(10));

        assertEquals("Form submitted successfully", form.submit());
        // The signature row keeps the saved file's path in tvLabel's tag, and only the part after
        // the last '/' is sent as the file name.
        String sign = ((TextView) form.row(10).findViewById(R.id.tvLabel)).getTag().toString();
        String signName = sign.substring(sign.lastIndexOf('/') + 1);
        String chestDate = value(nestedRow(nested(pain, "Chest"), 0));
        // The expected order is answerMap's order. An untouched text row still sends an empty
        // answer_102, each check box value repeats the name with "[]", and a shown "HH:mm" time is
        // sent with ":00" added. Each photo sends its filename part before its attachment, while
        // the signature sends its attachment before its filename.
        assertEquals(Arrays.asList(
                "answer_101=Ann Doe", "answer_102=", "answer_103=hospital", "answer_1032=5B",
                "answer_104=yes", "answer_1041[]=head", "answer_1041[]=chest", "answer_10411=" + chestDate,
                "answer_105[]=wound", "answer_105[]=vitals",
                "answer_106=" + value(form.row(5)), "answer_107=" + value(form.row(6)) + ":00",
                "answer_109=" + value(form.row(7)) + ":00",
                "filename_108[]=wound.jpg", "attachment_108[] wound.jpg image/jpeg",
                "filename_108[]=dressing.jpg", "attachment_108[] dressing.jpg image/jpeg",
                "attachment_111 " + signName + " image/png", "filename_111=" + signName), sent(form.activity));
        // The repeated "answer_105[]" parts reach the server as one JSON array in the order they
        // were sent.
        assertEquals("[\"wound\",\"vitals\"]", server.lastSubmission().getAsJsonObject("answers").get("answer_105[]").toString());
        assertTrue(chestDate.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(value(form.row(6)).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // Both lists are comma-joined with no spaces and include ids of nested questions such as
        // 1041 and 10411.
        assertEquals("101,103,104,1041,10411,106,107,111", field(form.activity, "requiredQueIds"));
        assertEquals("108,111", field(form.activity, "attachmentQuestionIds"));
    }

    @Test
    public void nestedRowsAreReadFromTheirOwnContainer() throws Exception {
        // Reaches the rule's server, then its api, then its seeded forms array, to add form 9.
        // JsonParser.parse reads leniently, which is why single-quoted JSON is accepted.
        JsonArray forms = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(server, "server"), "api"), "forms");
        forms.add(new JsonParser().parse("{'form_id':'9','form_name':'Wound review','active':true,'vendors':['11'],'questions':["
                + "{'question_id':'901','question':'Wound found?','field_type':'4','required':'1','options':{'yes':'Yes','no':'No'},'option_conditions':{'yes':["
                + "{'question_id':'9011','question':'Wound type','field_type':'4','required':'1','options':{'burn':'Burn','cut':'Cut'},'option_conditions':{'burn':["
                + "{'question_id':'90111','question':'Burn size','field_type':'1','required':'0'},{'question_id':'90112','question':'Burn degree','field_type':'1','required':'0'}]}},"
                + "{'question_id':'9012','question':'Dressing used','field_type':'1','required':'0'}]}}]}"));
        FormScreen form = open("9", 1);
        form.choose(form.row(0), "Yes");
        // The Yes container and the Burn container both tag their rows LinearLayout_tableRow_0 and
        // _1. nestedRow looks only at direct children, so "gauze" goes to 9012 and not to a Burn
        // row.
        View yes = nested(form.row(0), "Yes"), type = nestedRow(yes, 0);
        form.choose(type, "Burn");
        type(nestedRow(nested(type, "Burn"), 0), "2 cm");
        type(nestedRow(nested(type, "Burn"), 1), "second");
        type(nestedRow(yes, 1), "gauze");

        assertEquals("Form submitted successfully", form.submit());
        assertEquals(Arrays.asList("answer_901=yes", "answer_9011=burn", "answer_90111=2 cm", "answer_90112=second", "answer_9012=gauze"), sent(form.activity));
    }

    @Test
    public void takingAPhotoAsksForTheCameraAndStorageBoth() {
        FormScreen form = open("2", 6);
        // Only CAMERA is granted and storage is not. Choosing chooser item 0 (attach uses item 1
        // for the gallery) must therefore still ask for permission, and
        // Activity.requestPermissions goes through startActivityForResult, so the shadow records
        // the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.row(4).findViewById(R.id.tvValue).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(111, shadowOf(form.activity).getNextStartedActivityForResult().requestCode); // the permission request
    }

    @Test
    public void nestedQuestionsShowForTheChosenOption() {
        FormScreen form = open("1", 11);
        // Row 2 is a select box and row 3 is a radio group, and each has option containers tagged
        // with the option label.
        View select = form.row(2), radio = form.row(3);
        form.choose(select, "Hospital");
        assertEquals(View.VISIBLE, nested(select, "Hospital").getVisibility());
        assertEquals(View.GONE, nested(select, "Home").getVisibility());
        // An option with no nested questions hides every container of that row.
        form.choose(select, "Clinic");
        assertEquals(View.GONE, nested(select, "Hospital").getVisibility());
        assertEquals(View.GONE, nested(select, "Home").getVisibility());
        form.choose(select, "Home");
        assertEquals(View.VISIBLE, nested(select, "Home").getVisibility());

        assertEquals(View.GONE, nested(radio, "Yes").getVisibility());
        form.choose(radio, "Yes");
        assertEquals(View.VISIBLE, nested(radio, "Yes").getVisibility());
        View pain = nestedRow(nested(radio, "Yes"), 0);
        form.choose(pain, "Chest");
        assertEquals(View.VISIBLE, nested(pain, "Chest").getVisibility());
        // Tapping a checked box again unchecks it and hides its container.
        form.choose(pain, "Chest");
        assertEquals(View.GONE, nested(pain, "Chest").getVisibility());
        form.choose(radio, "No");
        assertEquals(View.GONE, nested(radio, "Yes").getVisibility());
    }

    @Test
    public void offlineOrUnreachableTheFormSaysSo() {
        // Logs in without opening a form, because connectivity has to be changed before the
        // activity starts.
        server.login("nurse1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // A question count of 0 skips the wait for rows, since none will appear.
        FormScreen offline = new FormScreen(server, "2", 0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your internet connection.", shadowOf(alert).getMessage().toString());
        // No request is made, so no progress is shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog);
        alert.dismiss();
        // Dismissing the alert finishes the activity, and the finish is polled for up to one
        // second.
        assertTrue(server.awaitMain(() -> offline.activity.isFinishing(), 1000));

        // Online, but the server cannot be reached: the progress closes and the failure is shown.
        shadowOf(cm).setActiveNetworkInfo(online);
        // Points the client at port 1 on loopback. The later check relies on the failure message
        // naming that host.
        System.setProperty("ticket.server.url", "http://127.0.0.1:1/");
        FormScreen unreachable = new FormScreen(server, "2", 0);
        // Waits until the latest alert is no longer the progress dialog, which means the failed
        // request has been reported.
        assertTrue(server.awaitMain(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("127.0.0.1"));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        // Unlike the offline case, a failed request leaves the form open.
        assertFalse(unreachable.activity.isFinishing());
    }

    /** The multipart parts validate queued, as "name=value" (or "name filename type" for a file). */
    private static List<String> sent(DynamicFormActivity activity) throws Exception {
        List<String> out = new ArrayList<>();
        // answerMap holds the queued OkHttp multipart parts in the order the activity added them.
        for (MultipartBody.Part part : (List<MultipartBody.Part>) field(activity, "answerMap")) {
            String disposition = part.headers().get("Content-Disposition");
            // The regex matches the whole header, so for 'form-data; name="answer_101"' it yields
            // answer_101. A header that does not match comes back unchanged.
            String name = disposition.replaceAll("form-data; name=\"([^\"]*)\".*", "$1");
            if (disposition.contains("filename=")) {
                out.add(name + " " + disposition.replaceAll(".*filename=\"([^\"]*)\".*", "$1") + " " + part.body().contentType());
            } else {
                Buffer buffer = new Buffer();
                // A non-file body is written into an okio Buffer and read back as UTF-8 text.
                part.body().writeTo(buffer);
                out.add(name + "=" + buffer.readUtf8());
            }
        }
        return out;
    }

    private static Object field(Object target, String name) throws Exception {
        // Looks the field up on DynamicFormActivity whatever the target's class is, and
        // setAccessible allows reading private fields.
        Field f = DynamicFormActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
