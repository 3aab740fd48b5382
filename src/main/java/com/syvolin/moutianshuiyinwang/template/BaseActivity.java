/*
 * Common base activity over AppCompatActivity; it adds no behaviour of its own.
 */
package com.syvolin.moutianshuiyinwang.template;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

}
