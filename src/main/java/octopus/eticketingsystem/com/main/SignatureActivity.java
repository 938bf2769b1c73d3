/*
 * Shows a drawing pad, and on save writes the drawing as a PNG in the app's private files folder,
 * then returns its path to the caller. SignaturePad keeps the strokes in one Path and reports
 * whether anything has been drawn. saveSignature refuses an empty pad, renders the path onto a
 * white bitmap of the pad's size, and finishes with the result; clear resets the pad.
 */
package octopus.eticketingsystem.com.main;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.databinding.SignatureLayoutBinding;

/**
 * Lets the signer draw a signature and saves it as a PNG file. The result is RESULT_OK with the
 * file's path in "sign" and the caller's "option" extra echoed back. The "name" extra is shown
 * under the pad.
 */
public class SignatureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Gives typed access to the layout's views, including the signaturePad declared there.
     */
    private SignatureLayoutBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.signature_layout);
        binding.toolbar.title.setText(R.string.title_signature);
        binding.toolbar.txtUserName.setVisibility(View.GONE);
        String name = getIntent().getStringExtra("name");
        binding.txtName.setText(getString(R.string.lbl_signed_by, name == null ? "" : name));

        binding.toolbar.backarrow.setOnClickListener(this);
        binding.btnClear.setOnClickListener(this);
        binding.btnSave.setOnClickListener(this);
    }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backarrow:
                finish();
                break;
            case R.id.btnClear:
                // Wipes the strokes and marks the pad empty again, so a save right after a clear
                // is refused.
                binding.signaturePad.clear();
                break;
            case R.id.btnSave:
                saveSignature();
                break;
        }
    }

    private void saveSignature() {
        // A pad that has never been drawn on, or was just cleared, is refused, and no file is
        // written.
        if (binding.signaturePad.isEmpty()) {
            Toast.makeText(this, R.string.msg_sign_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new name per signature, so an image view that loaded an earlier one by path does not
        // show it from a cache.
        File file = new File(getFilesDir(), "sign_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            binding.signaturePad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.msg_sign_not_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("sign", file.getAbsolutePath());
        // The "option" extra is returned unchanged, so a caller that asks for several signatures
        // can tell which one this result belongs to.
        data.putExtra("option", getIntent().getStringExtra("option"));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Drawing surface: each touch stroke is added to one path, drawn in black on white.
     */
    public static class SignaturePad extends View {
        /**
         * Every stroke since the last clear accumulates in this one path; a new stroke starts with
         * moveTo and does not join the previous one.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * True until a move or up event draws a segment. A single tap therefore counts as drawn,
         * because its up event adds a zero-length line.
         */
        private boolean empty = true;

        /**
         * Inflating the view from a layout requires this two-argument constructor.
         */
        public SignaturePad(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The stroke width is 4 dp converted to pixels; for example, a density of 2.0 gives 8
            // px.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                // Moves and the final up both extend the line to the touch point, and only these
                // mark the pad as drawn.
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
                default:
                    // Any other action, such as a cancel or a second finger, is not consumed and
                    // does not redraw.
                    return false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Only the path is drawn here; the background comes from the layout. getBitmap
            // supplies its own white background.
            canvas.drawPath(path, paint);
        }

        public void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        public boolean isEmpty() {
            return empty;
        }

        public Bitmap getBitmap() {
            // The bitmap takes the view's current size, so the PNG matches the pad as laid out on
            // screen.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Filling with white first keeps the saved PNG from having a transparent background.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
