/*
 * An activity that only shows the cost_price layout and adds no behaviour of its own.
 */
package biz.telvanex.easypos.price;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import biz.telvanex.easypos.R;

public class CostPrice extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cost_price);
    }
}
