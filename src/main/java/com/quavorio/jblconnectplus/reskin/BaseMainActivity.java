package com.quavorio.jblconnectplus.reskin;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the light-show host screen. */
public class BaseMainActivity extends AppCompatActivity {
}
