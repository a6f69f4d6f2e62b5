/*
 * Reads four numeric fields, checks them and returns them to the calling activity as a result,
 * without sending them anywhere itself. Empty fields count as 0, and a value that fails to parse
 * cancels the tap with a toast. At least one of the two pressure values or the plasma sugar value
 * must be positive, and the sugarEmpty value must be positive too. On success the values go back
 * under the extras "pl", "ph", "sp" and "se" with RESULT_OK, and the activity closes.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allelin.domesticservice4.utils.BitmapUtils;

public class UploadHealthDataActivity extends Activity {
    private EditText pressureLow, pressureHigh, sugarEmpty, sugarPlasma;
    private Button upload;
    private String customerPhone, pgdId;
    /**
     * Copies of the last values that all parsed; they are not updated when a field fails to parse.
     */
    private double pl, ph, sp, se;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_health_data);
        BitmapUtils.initBackground((LinearLayout) findViewById(R.id.id_ll_main));
        pressureLow = (EditText) findViewById(R.id.id_et_pressure_low);
        pressureHigh = (EditText) findViewById(R.id.id_et_pressure_high);
        sugarEmpty = (EditText) findViewById(R.id.id_et_sugar_empty);
        sugarPlasma = (EditText) findViewById(R.id.id_et_sugar_plasma);
        upload = (Button) findViewById(R.id.id_btn_upload);
        customerPhone = getIntent().getStringExtra("customerPhone");
        pgdId = getIntent().getStringExtra("pgdId");
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_back:
                finish();
                break;
            case R.id.id_btn_upload:
                // These locals shadow the fields, so a parse failure leaves the fields at their
                // previous values.
                double pl = 0, ph = 0, sp = 0, se = 0;
                // A field such as "12a" makes Double.valueOf throw NumberFormatException, and
                // break then leaves the switch without setting a result.
                try {
                    if (pressureLow.getText().toString() != null && pressureLow.getText().toString().length() > 0)
                        pl = Double.valueOf(pressureLow.getText().toString());
                    if (pressureHigh.getText().toString() != null && pressureHigh.getText().toString().length() > 0)
                        ph = Double.valueOf(pressureHigh.getText().toString());
                    if (sugarPlasma.getText().toString() != null && sugarPlasma.getText().toString().length() > 0)
                        sp = Double.valueOf(sugarPlasma.getText().toString());
                    if (sugarEmpty.getText().toString() != null && sugarEmpty.getText().toString().length() > 0)
                        se = Double.valueOf(sugarEmpty.getText().toString());
                } catch (Exception e) {
                    Toast.makeText(this, "参数必须为数值", Toast.LENGTH_SHORT).show();
                    break;
                }
                this.pl = pl;
                this.ph = ph;
                this.sp = sp;
                this.se = se;
                // Example: with both pressure fields empty, plasma "6.1" and sugarEmpty "80", the
                // values are pl=0, ph=0, sp=6.1 and se=80, which pass both checks. A negative
                // input such as "-5" parses and is treated like an empty field.
                if (pl <= 0 && ph <= 0 && sp <= 0) {
                    Toast.makeText(this, "血压、血糖至少检测一项", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (se <= 0){
                    Toast.makeText(this, "心率，数据无效", Toast.LENGTH_SHORT).show();
                    break;
                }
                upload.setEnabled(false);
                Intent data = new Intent();
                data.putExtra("pl", pl);
                data.putExtra("ph", ph);
                data.putExtra("sp", sp);
                data.putExtra("se", se);
                // The caller gets these extras with RESULT_OK, while leaving through id_iv_back
                // sets no result.
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
